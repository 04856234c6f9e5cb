package code.ui.container_activity;

import code.ui.base.BaseContract;

/**
 * Declares no methods beyond those of the base view contract.
 */
public interface ContainerContract$View extends BaseContract.View {

	}
