/*
 * Ties a fragment to its presenter. onAttach builds a presenter component from the app component
 * plus a PresenterModule for this fragment, then hands it to the subclass to inject. Each later
 * lifecycle callback is forwarded to the presenter after the framework's own handling. Because
 * injection is requested in onAttach, it comes before onViewCreated and onStart.
 */
package code.ui.base

import android.content.Context
import android.os.Bundle
import android.view.View
import code.SuperCleanerApp
import code.di.PresenterComponent
import code.di.PresenterModule
import code.utils.tools.Tools

abstract class PresenterFragment : BaseFragment() {

    override fun onAttach(context: Context?) {
        Tools.log(getLogTag(), "onAttach()")
        super.onAttach(context)
        injectPresenter(SuperCleanerApp.appComponent.plus(PresenterModule(this))
        )
    }

    protected abstract fun injectPresenter(presenterComponent: PresenterComponent)
    /**
     * While this is null, the forwarded lifecycle calls are skipped.
     */
    protected abstract val presenter: BaseContract.Presenter<*>?

    override fun onViewCreated(view: View, bundle: Bundle?) {
        Tools.log(getLogTag(), "onViewCreated()")
        super.onViewCreated(view, bundle)

        // Runs after super.onViewCreated, so the view hierarchy exists when subclasses bind.
        onBindViews()
    }

    protected abstract fun onBindViews()

    override fun onStart() {
        Tools.log(getLogTag(), "onStart()")
        super.onStart()
        presenter?.start()
    }

    override fun onResume() {
        Tools.log(getLogTag(), "onResume()")
        super.onResume()
        presenter?.resume()
    }

    override fun onPause() {
        Tools.log(getLogTag(), "onPause()")
        super.onPause()
        presenter?.pause()
    }

    override fun onStop() {
        Tools.log(getLogTag(), "onStop()")
        super.onStop()
        presenter?.stop()
    }

    override fun onDestroy() {
        Tools.log(getLogTag(), "onDestroy()")
        super.onDestroy()
        presenter?.destroy()
    }
}
