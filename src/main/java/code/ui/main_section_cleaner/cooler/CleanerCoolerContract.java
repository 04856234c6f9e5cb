/*
 * Defines the cooler screen's View, which shows a temperature with a status or a cooling result
 * code, and a Presenter that loads and starts cooling.
 */
package code.ui.main_section_cleaner.cooler;

import code.ui.base.BaseContract;

public final class CleanerCoolerContract {

	public interface View extends BaseContract.View {

		void showTemperature(float temperature, int status);

		void showCoolingResult(float temperature, int resultCode);

	}

	public interface Presenter extends BaseContract.Presenter<View> {

		void load();

		void startCooling();
	}
}
