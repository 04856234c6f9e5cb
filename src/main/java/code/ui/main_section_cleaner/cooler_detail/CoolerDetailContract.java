package code.ui.main_section_cleaner.cooler_detail;

import code.ui.base.BaseContract;

public final class CoolerDetailContract {

	public interface View extends BaseContract.View {

		void showTemperature(float temperature, int status);

	}

	/**
	 * Adds no methods; binds the base presenter to this contract's View.
	 */
	public interface Presenter extends BaseContract.Presenter<View> {

	}
}
