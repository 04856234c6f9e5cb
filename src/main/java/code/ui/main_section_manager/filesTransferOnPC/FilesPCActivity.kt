/*
 * Activity screen for serving files to a PC through a web server, showing the server address with
 * controls to start and stop it. The view state follows WebServerService: the presenter's
 * canGoBack reports whether the service is running. The start/stop button, the back handling and
 * the initial layout all branch on that value. initViews must run after injection so that the
 * presenter exists to attach this view and read the service state.
 */
package code.ui.main_section_manager.filesTransferOnPC

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import code.di.PresenterComponent
import code.jobs.other.filesTransferOnPC.WebServer
import code.ui.base.BaseContract
import code.ui.base.PresenterActivity
import code.ui.dialogs.SimpleDialog
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.tools.Tools
import kotlinx.android.synthetic.main.activity_files_pc.*
import vom.cleanfm.R
import javax.inject.Inject

class FilesPCActivity : PresenterActivity(), FilesPCContract.View {

    companion object {

        /**
         * Starts this screen for a result, using the FILES_PC request code, from whatever context
         * object Tools.startActivityForResult accepts.
         */
        fun open(objContext: Any) {
            Tools.log(FilesPCActivity::class.java.simpleName, "open()")
            Tools.startActivityForResult(objContext,
                    Intent(Res.context, FilesPCActivity::class.java),
                    ActivityRequestCode.FILES_PC.code)
        }
    }

    @Inject
    lateinit var presenter: FilesPCContract.Presenter

    override fun getLogTag(): String = FilesPCActivity::class.java.simpleName

    override val layoutId: Int = R.layout.activity_files_pc

    override fun createPresenter(): BaseContract.Presenter<*>? = presenter

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun initData(savedInstanceState: Bundle?) {
        this.setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The address is read once here and is not refreshed when the server starts or stops.
        tvLink.text = WebServer.getServerUrl()
        tvLink.setOnClickListener {
            Tools.shareTextUrl(this,
                    getString(R.string.text_share_title_dialog),
                    getString(R.string.text_share_title_text),
                    tvLink.text.toString())
        }

        // The listener returns whatever Tools.copyPaste returns, which tells Android whether the
        // long click was consumed.
        tvLink.setOnLongClickListener { _ ->
            Tools.copyPaste(this,
                    tvLink.text.toString(),
                    getString(R.string.text_copy_to_clipboard))
        }

        // canGoBack is true while the service runs, so the same button stops a running server and
        // starts a stopped one.
        btnStartStop.setOnClickListener { _ ->
            if (presenter.canGoBack()) {
                presenter.stopServer()
            } else {
                presenter.startServer()
            }
        }
    }

    override fun sendEvent() {
        Tools.trackEvent(application, this, Action.eventAction, Bundle().apply {
            putString("screenName", ScreenName.screenName)
            putString("category", Category.category)
            putString("label", ScreenName.screenName)
        })
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    /**
     * Syncs the layout with the service on entry, so reopening the screen while the server still
     * runs shows the stop state.
     */
    override fun initViews() {
        presenter.attachView(this)
        updateViews(presenter.canGoBack())
    }

    override fun getActivity(): Activity = this

    override fun setLoading(isLoading: Boolean) {
        updateViews(isLoading)
    }

    /**
     * Despite its name, isLoading means the server is running: true shows the after-start labels
     * and the stop text and marks the button selected; false shows the opposite.
     */
    private fun updateViews(isLoading: Boolean) {
        if (isLoading) {
            llLabelAfterStart.visibility = View.VISIBLE
            llLabelBeforeStart.visibility = View.GONE
            btnStartStop.text = getString(R.string.text_btn_stop_server)
        } else {
            llLabelAfterStart.visibility = View.GONE
            llLabelBeforeStart.visibility = View.VISIBLE
            btnStartStop.text = getString(R.string.text_btn_start_server)
        }
        btnStartStop.isSelected = isLoading
    }

    /**
     * While the server runs, back asks whether to stop it instead of leaving at once.
     */
    override fun onBackPressed() {
        if (presenter.canGoBack()) {
            showStopDialog()
        } else {
            super.onBackPressed()
        }
    }

    private fun showStopDialog() {
        SimpleDialog.show(
                fragmentTransaction,
                Res.getString(R.string.text_title_dialog_stop_file_transfer_service),
                Res.getString(R.string.text_description_dialog_stop_file_transfer_service),
                Res.getString(R.string.text_success_stop_file_transfer_service),
                Res.getString(R.string.text_failure_stop_file_transfer_service),
                object : SimpleDialog.Callback {
                    // The running check is repeated here; if the service already stopped, this
                    // click neither stops it nor closes the screen.
                    override fun onOkClick() {
                        if (presenter.canGoBack()) {
                            presenter.stopServer()
                            finish()
                        }
                    }

                    // Leaves the screen without stopping the server, so it keeps running.
                    override fun onSecondClick() {
                        finish()
                    }
                }, gaText = Label.label)
    }
}
