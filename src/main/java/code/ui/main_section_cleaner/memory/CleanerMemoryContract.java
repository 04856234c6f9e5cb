/*
 * Defines the memory screen's View, which reports that cleaning is done and whether auto-clean is
 * on. Its Presenter lists running processes, toggles auto-clean and loads.
 */
package code.ui.main_section_cleaner.memory;

import code.data.ProcessInfo;
import code.ui.base.BaseContract;

import java.util.List;

public final class CleanerMemoryContract {

	public interface View extends BaseContract.View {

		void showCleaned();

		boolean isAutoCleanEnabled();

	}

	public interface Presenter extends BaseContract.Presenter<View> {

		List<ProcessInfo> getRunningProcesses();

		void setAutoClean(boolean enable);

		void load();
	}
}
