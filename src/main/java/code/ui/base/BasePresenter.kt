package code.ui.base

import android.content.Intent
import code.utils.tools.Tools

abstract class BasePresenter<V : BaseContract.View> : BaseContract.Presenter<V> {

    /**
     * lateinit: reading view before attachView throws UninitializedPropertyAccessException.
     */
    protected lateinit var view: V
    protected abstract val logTag: String

    override fun attachView(view: V) {
        Tools.log(logTag, "onAttach()")
        this.view = view
        // Runs after view is assigned, so overrides can use it.
        onViewAttached()
    }

    protected open fun onViewAttached() { }

    override fun start() {
        Tools.log(logTag, "onStart()")    }

    override fun resume() {
        Tools.log(logTag, "onResume()")    }

    override fun pause() {
        Tools.log(logTag, "onPause()")    }

    override fun stop() {
        Tools.log(logTag, "onStop()")    }

    override fun destroy() {
        Tools.log(logTag, "onDestroy()")    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
        Tools.log(logTag, "onActivityResult($requestCode, $resultCode)")    }
}
