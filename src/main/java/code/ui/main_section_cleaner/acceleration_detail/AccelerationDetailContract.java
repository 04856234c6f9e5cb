/*
 * Declares the acceleration detail screen's contract. Its View reports released size, killed apps,
 * processes, app items and messages, toggles a loading dialog, and finishes or shows an empty
 * state. Its Presenter adds nothing to the base. DefaultImpls gives Java callers the defaulted
 * form of the loading-dialog call.
 */
package code.ui.main_section_cleaner.acceleration_detail;

import code.data.ProcessInfo;
import code.data.adapters.acceleration.item.AppItemInfo;
import code.ui.base.BaseContract;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AccelerationDetailContract {

	public interface View extends BaseContract.View {

		void showReleasedSize(long size);

		void showKilledApps(long size, List<String> names);

		void showMessage(String text);

		public void showProcessesAndNames(List<ProcessInfo> procs, List<String> names);

		void showProcesses(List<ProcessInfo> procs, long size);

		void showAppItems(List<AppItemInfo> typeApp);

		void showLoadingDialog(boolean show, Function0<Unit> onShown);

		void finishAcceleration();

		void showEmptyState();

		final class DefaultImpls {
			// Applies the default callback (null) when bit 2 of the mask is set
			public static void showLoadingDialog$default(View view, boolean show, Function0 onShown, int mask, Object marker) {
				// A non-null marker denotes a super call with defaults, which this helper rejects
				// by throwing.
				if (marker != null) {
					throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showLoadingDialog");
				}
				// For example, mask 3 gives 3 & 2 = 2, so null is passed; mask 1 gives 0, so the
				// caller's onShown is forwarded.
				view.showLoadingDialog(show, (mask & 2) != 0 ? (Function0) null : onShown);
			}
		}
	}

	public interface Presenter extends BaseContract.Presenter<View> {


	}
}
