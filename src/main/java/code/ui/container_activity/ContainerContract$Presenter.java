package code.ui.container_activity;

import code.ui.base.BaseContract;

/**
 * Declares no methods beyond those of the base presenter contract.
 */
public interface ContainerContract$Presenter extends BaseContract.Presenter {

	}
