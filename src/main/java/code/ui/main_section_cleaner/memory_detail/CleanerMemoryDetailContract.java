/*
 * Pairs a presenter with a view for the memory detail screen. The presenter side adds nothing to
 * the base contract. The view receives lists of apps and processes, an empty state, a loading
 * dialog and messages. A nested helper handles showLoadingDialog calls that leave out the callback
 * and turns them into a call with a null callback.
 */
package code.ui.main_section_cleaner.memory_detail;

import code.data.ProcessInfo;
import code.data.adapters.acceleration.item.AppItemInfo;
import code.ui.base.BaseContract;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CleanerMemoryDetailContract {

    public interface Presenter extends BaseContract.Presenter<View> {
    }

    public interface View extends BaseContract.View {
        void showEmptyState();
        void showAppItems(List<AppItemInfo> items);
        void showProcesses(List<ProcessInfo> items);
        void showFinishedProcesses(List<ProcessInfo> items);
        void showLoadingDialog(boolean visible, Function0<Unit> onClosed);
        void showMessage(String message);

        final class DefaultImpls {
            // Fills in the default onClosed callback for callers that omit it.
            public static void showLoadingDialog(View view, boolean visible, Function0<Unit> onClosed, int mask, Object superCall) {
                // A non-null superCall is rejected before any view call, so the dialog state never
                // changes in that case.
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showLoadingDialog");
                }
                // Only bit 2 of mask is read: mask 2 passes null as the callback and mask 0 passes
                // onClosed unchanged; other bits have no effect.
                view.showLoadingDialog(visible, (mask & 2) != 0 ? null : onClosed);
            }
        }
    }
}
