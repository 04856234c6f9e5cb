/*
 * Holds the attached view for concrete presenters and logs each lifecycle call under the
 * subclass's tag. Apart from attachView, every callback only logs.
 */
package code.ui.base

import android.content.Intent
import code.utils.tools.Tools

abstract class BasePresenter<V : BaseContract.View> : BaseContract.Presenter<V> {

    /**
     * Because this is lateinit, reading it before attachView throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var view: V
    protected abstract fun getLogTag(): String

    override fun attachView(view: V) {
        Tools.log(getLogTag(), "onAttach()")
        this.view = view
        // The hook runs after the view is stored, so overrides can use view.
        onViewAttached()
    }

    protected open fun onViewAttached() { }

    override fun start() {
        Tools.log(getLogTag(), "onStart()")    }

    override fun resume() {
        Tools.log(getLogTag(), "onResume()")    }

    override fun pause() {
        Tools.log(getLogTag(), "onPause()")    }

    override fun stop() {
        Tools.log(getLogTag(), "onStop()")    }

    override fun destroy() {
        Tools.log(getLogTag(), "onDestroy()")    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
        Tools.log(getLogTag(), "onActivityResult($requestCode, $resultCode)")    }
}
