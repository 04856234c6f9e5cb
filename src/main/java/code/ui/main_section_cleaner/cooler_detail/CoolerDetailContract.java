package code.ui.main_section_cleaner.cooler_detail;

import code.ui.base.BaseContract;

public final class CoolerDetailContract {

	public interface View extends BaseContract.View {

		void showTemperature(float temperature, int status);

	}

	/**
	 * Adds no methods and gives the base presenter no View type argument.
	 */
	public interface Presenter extends BaseContract.Presenter {

	}
}
