/*
 * Presenter that starts and stops WebServerService for the file-transfer screen and flips the view
 * between its running and stopped layouts. canGoBack reports whether the service is running.
 */
package code.ui.main_section_manager.filesTransferOnPC

import code.jobs.services.WebServerService
import code.network.api.Api
import code.ui.base.BasePresenter
import code.utils.tools.StorageTools
import io.reactivex.disposables.Disposable

class FilesPCPresenter(private val api: Api) :
        BasePresenter<FilesPCContract.View>(), FilesPCContract.Presenter {

    override fun getLogTag(): String = FilesPCPresenter::class.java.simpleName

    private var disposable: Disposable? = null

    private var isStopped: Boolean = false

    override fun onViewAttached() {
        super.onViewAttached()
    }

    override fun start() {
        super.start()
        isStopped = false
    }

    override fun stop() {
        super.stop()
        isStopped = true
        disposable?.dispose()
    }

    /**
     * The view is switched to the running layout right after the start request, without waiting
     * for the service to report back.
     */
    override fun startServer() {
        WebServerService.start(view.getActivity())
        view.setLoading(true)
    }

    override fun stopServer() {
        // Temporary zip files are deleted before the service is told to stop.
        StorageTools.deleteAllTempZips()
        WebServerService.stop(view.getActivity())
        view.setLoading(false)
    }

    override fun canGoBack(): Boolean {
        return WebServerService.isRunning()
    }
}
