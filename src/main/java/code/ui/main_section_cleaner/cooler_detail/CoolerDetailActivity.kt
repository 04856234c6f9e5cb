/*
 * Runs a simulated CPU cooling screen. A timed progress stream updates a percentage label,
 * vibrates once and starts the presenter's temperature task partway through. When the stream
 * completes, the presenter is asked to show the stored temperature. The presenter answers through
 * showTemperature, which also makes the Done button visible. The subscription is kept so onDestroy
 * can dispose it, and the result code set on exit depends on how the screen is left.
 */
package code.ui.main_section_cleaner.cooler_detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import code.di.PresenterComponent
import code.ui.base.PresenterActivity
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.tools.Tools
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_cleaner_cooler_detail.*
import vom.cleanfm.R

class CoolerDetailActivity : PresenterActivity(), CoolerDetailContract.View {

    private val tag: String = CoolerDetailActivity::class.java.simpleName
    override fun getLogTag(): String = tag

    override val layoutId = R.layout.activity_cleaner_cooler_detail

    @Inject
    lateinit var presenter: CoolerDetailPresenter

    private var coolingDisposable: Disposable? = null

    companion object {

        /**
         * Starts the screen for a result under the cooling request code, so the caller can tell
         * whether it ended OK or cancelled; objContext is passed straight to
         * Tools.startActivityForResult.
         */
        fun open(objContext: Any) {
            Tools.log(CoolerDetailActivity::class.java.simpleName, "open()")
            Tools.startActivityForResult(
                    objContext,
                    Intent(Res.appContext, CoolerDetailActivity::class.java),
                    ActivityRequestCode.COOLING_DETAIL_ACTIVITY.code)
        }
    }

    override fun createPresenter()
            = presenter

    override fun sendEvent() {
        Tools.trackEvent(application, this, Action.openScreen, Bundle().apply {
            putString("screenName", ScreenName.coolerDetail)
            putString("category", Category.screen)
            putString("label", ScreenName.coolerDetail)
        })
    }

    /**
     * Back ends with RESULT_CANCELED when the cancel-on-back preference is set; otherwise it ends
     * with RESULT_OK, the same as the Done button.
     */
    override fun onBackPressed() {
        if (Preferences.isCancelOnBack()) {
            finishCancelled()
        } else finishOk()
    }

    /**
     * Cooling starts as soon as data is initialised, with no user action.
     */
    override fun initData(bundle: Bundle?) {
        //Init button Done
        btnDone.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        //Start cooling
        startCooling()
    }

    override fun initViews() {
        // Attaching lets the presenter's onCoolingFinished reach showTemperature on this activity.
        presenter.attachView(this)
    }

    override fun injectDependencies(component: PresenterComponent) = component.inject(this)

    /**
     * Replaces the percentage with the formatted temperature and the given message, then reveals
     * Done.
     */
    override fun showTemperature(result: Float, resId: Int) {
        tvDoneProgress.text = formatTemperature(result)
        tvDoneText.text = Res.getString(resId)
        btnDone.visibility = View.VISIBLE
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun startCooling() {
        tvDoneText.text = Res.getString(R.string.text_progress_cooling)
        // Each emitted value is shown as a percent. The checks use exact matches: at 30 the device
        // vibrates, and at 80 the temperature task starts. Completion hands off to the presenter,
        // so if the stream never emits exactly 30 or 80, that side effect does not happen.
        coolingDisposable = Tools.createTaskSimulateDelayForPercent(40)
                .doOnComplete { presenter.onCoolingFinished() }
                .subscribe {
                    tvDoneProgress.text = "$it%"
                    if (it == 30L) vibrate()
                    if (it == 80L) {
                        presenter.coolingCpuTemp()
                    }
                }
    }

    override fun onDestroy() {
        // Disposing stops progress and completion callbacks from updating views after the activity
        // is destroyed.
        coolingDisposable?.dispose()
        super.onDestroy()
    }

    private fun finishCancelled() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun finishOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun formatTemperature(result: Float): String {
        return getString(R.string.text_thermal_value, result)
    }

    private fun vibrate() {
        val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Vibrates for 200 milliseconds using the single-duration Vibrator call.
        v.vibrate(200)
    }
}
