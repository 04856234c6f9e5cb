/*
 * Presenter for the container screen; it does nothing when its view attaches.
 */
package code.ui.container_activity

import code.ui.base.BasePresenter
import io.reactivex.disposables.CompositeDisposable

class ContainerPresenter : BasePresenter<ContainerContract.View>(), ContainerContract.Presenter {

    override fun getLogTag(): String = ContainerPresenter::class.java.simpleName

    private var disposables: CompositeDisposable = CompositeDisposable()

    override fun onViewAttached() {

    }

    override fun stop() {
        // Pending subscriptions are cleared before the base presenter stops.
        disposables.clear()
        super.stop()
    }
}
