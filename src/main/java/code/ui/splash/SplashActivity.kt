/*
 * Splash screen that injects and attaches its presenter, then reacts to the presenter's calls by
 * opening the main screen or showing an update dialog. The dialog's OK button opens the update
 * link with the GOOGLE_PLAY request code. When the user comes back, onActivityResult asks the
 * presenter to check for updates again. Cancelling the dialog either finishes the activity or lets
 * the presenter continue, depending on whether the update is important.
 */
package code.ui.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import code.di.PresenterComponent
import code.network.api.Update
import code.ui.base.BaseContract
import code.ui.base.PresenterActivity
import code.ui.dialogs.SimpleDialog
import code.ui.main.MainActivity
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.tools.Tools
import javax.inject.Inject
import vom.cleanfm.R

class SplashActivity : PresenterActivity(), SplashContract.View {

    override val layoutId: Int = R.layout.activity_splash

    @Inject
    lateinit var presenter: SplashContract.Presenter

    private val logTag = SplashActivity::class.java.simpleName

    override fun getLogTag() = logTag

    override fun createPresenter(): BaseContract.Presenter<*> = presenter

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result for this request code starts a full recheck, including a new configuration
        // request, whatever the resultCode.
        if (requestCode == ActivityRequestCode.GOOGLE_PLAY.code) {
            presenter.checkUpdate()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun sendEvent() {
        // Sends one analytics event in which screenName and label carry the same value.
        Tools.trackEvent(
                application,
                this,
                Action.getActionName(),
                Bundle().apply {
                    putString("screenName", ScreenName.getScreenName())
                    putString("category", Category.getCategoryName())
                    putString("label", ScreenName.getScreenName())
                }
        )
    }

    fun getActivity(): Activity = this

    override fun onSplashFinished() {
        Tools.log(logTag, "nextActivity()")
        MainActivity.open(this)
    }

    override fun showUpdate(update: Update) {
        Tools.log(logTag, "showUpdateDialog()")
        val title = getString(R.string.text_header_update_dialog)
        var message = getString(R.string.text_message_not_important_update_dialog)
        val btn_ok = getString(R.string.text_btn_ok_update_dialog)
        var btn_second = getString(R.string.btn_cancel)

        // Only type 1 counts as important. Any other value is optional, including the type 0 the
        // presenter uses for its periodic reminder.
        val important = update.type == 1
        if ( important) {
            message = getString(R.string.text_message_important_update_dialog)
            btn_second = getString(R.string.btn_close)
        }

        SimpleDialog.show(getFragmentTransaction(),
                title, message, btn_ok, btn_second, object: SimpleDialog.Callback {
            override fun onOkClick() {
                // urlIsApp == 1 opens the link in the store app, and any other value opens it as a
                // URL. Both pass the request code that onActivityResult checks.
                if (update.urlIsApp == 1) {
                    Tools.openPlayMarketApp(getActivity(), update.url, ActivityRequestCode.GOOGLE_PLAY.code)
                } else {
                    Tools.openUrl(getActivity(), update.url, ActivityRequestCode.GOOGLE_PLAY.code)
                }
            }

            override fun onSecondClick() {
                cancelDialog(important)
            }

        }, {
            // The trailing lambda leads to the same cancelDialog path as the second button.
            cancelDialog(important)
        })
    }

    // an important update closes the app, otherwise the start continues
    private fun cancelDialog(isImportant: Boolean) {
        Tools.log(logTag, "cancelDialog($isImportant)")
        if (isImportant) {
            finish()
        } else {
            presenter.proceed()
        }
    }
}
