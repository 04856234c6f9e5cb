/*
 * View and Presenter roles, both empty, adding nothing beyond what BaseContract declares.
 */
package code.ui.container_activity;

import code.ui.base.BaseContract;

public final class ContainerContract {

	public interface View extends BaseContract.View {

	}

	public interface Presenter extends BaseContract.Presenter<View> {

	}
}
