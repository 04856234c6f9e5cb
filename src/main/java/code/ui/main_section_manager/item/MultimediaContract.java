/*
 * Defines the contract between a file-browsing presenter and its view for multimedia categories.
 * The presenter handles item clicks, select-all, refresh, name checks and process kills. The view
 * reports its category, path, name and filter through getters and accepts flexible-adapter items,
 * file info, counts and titles. Navigation goes through openNextFragment, and shorter Java
 * overloads and a static helper both reach the full openNextFragment and showLoadingDialog.
 * Missing strings become empty strings and missing callbacks become null.
 */
package code.ui.main_section_manager.item;

import android.support.v4.app.FragmentActivity;

import code.data.FileItem;
import code.data.ProcessInfo;
import code.data.adapters.file.FileItemInfo;
import code.ui.base.BaseContract;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MultimediaContract {

    public interface Presenter extends BaseContract.Presenter<MultimediaContract.View> {

        /**
         * finished is called with a Boolean result for the kill attempt.
         */
        void killProcess(ProcessInfo processInfo, Function1<? super Boolean, Unit> finished);

        void selectAll(boolean select);

        void refresh();

        boolean isValidName(String name);

        void onItemClick(IFlexible<?> item);
    }

    public interface View extends BaseContract.View {

        String getPath();

        String getName();

        void setTitle(String title);

        void setSubtitle(String title);

        int getCategory();

        String getFilter();

        void setPath(String path);

        void setItemCount(int count);

        void showLoadingDialog(boolean needToShow, Function0<Unit> onCancelled);

        void showMessage(String message);

        void showItems(List<? extends IFlexible<?>> items);

        void showFileInfo(FileItemInfo fileItemInfo);

        void refreshList();

        FragmentActivity getActivity();

        void openNextFragment(int category, String path, String nextPath, String nextName);

        void showFileItem(FileItem fileItem);

        // Java forms of the Kotlin default arguments that DefaultImpls bridges (see below).
        default void openNextFragment(int category) { openNextFragment(category, "", "", ""); }

        /**
         * Each shorter overload fills the trailing strings with empty strings: openNextFragment(3,
         * "/a") becomes openNextFragment(3, "/a", "", "").
         */
        default void openNextFragment(int category, String path) { openNextFragment(category, path, "", ""); }

        default void openNextFragment(int category, String path, String nextPath) { openNextFragment(category, path, nextPath, ""); }

        /**
         * Passes null as the cancel callback, matching a helper call with bit 2 set.
         */
        default void showLoadingDialog(boolean needToShow) { showLoadingDialog(needToShow, null); }

        final class DefaultImpls {
            // Fills in empty strings for the path arguments that callers omit.
            public static void openNextFragment(View view, int category, String path, String nextPath, String nextName, int mask, Object superCall) {
                // Rejected before the view is touched, so no navigation happens.
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: openNextFragment");
                }
                // Bits 2, 4 and 8 of mask blank path, nextPath and nextName in turn. For example,
                // mask 12 keeps path but sends an empty nextPath and nextName. category is always
                // passed through because no bit covers it.
                view.openNextFragment(category, (mask & 2) != 0 ? "" : path, (mask & 4) != 0 ? "" : nextPath, (mask & 8) != 0 ? "" : nextName);
            }

            // Fills in the default onCancelled callback for callers that omit it.
            public static void showLoadingDialog(View view, boolean needToShow, Function0<Unit> onCancelled, int mask, Object superCall) {
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showLoadingDialog");
                }
                // Bit 2 of mask replaces onCancelled with null; other bits are ignored.
                view.showLoadingDialog(needToShow, (mask & 2) != 0 ? null : onCancelled);
            }
        }
    }
}
