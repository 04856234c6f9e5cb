/*
 * Defines the acceleration screen's View, which can be told to refresh. It pairs this with a
 * Presenter that returns running processes, toggles auto-refresh and loads.
 */
package code.ui.main_section_cleaner.acceleration;

import code.data.ProcessInfo;
import code.ui.base.BaseContract;

import java.util.List;

public final class CleanerAccelerationContract {

	public interface View extends BaseContract.View {

		void refresh();

	}

	public interface Presenter extends BaseContract.Presenter<View> {

		List<ProcessInfo> getRunningProcesses();

		void setAutoRefresh(boolean enable);

		void load();
	}
}
