/*
 * Drives the cooler section screen. When its view is set up, it logs a screen-open event, shows
 * the scanning state and starts a simulated percentage stream. When that stream emits 0, the
 * presenter loads the CPU temperature. When the stream completes, the presenter's startCooling
 * calls back showTemperature or showCoolingResult. The button opens the detail screen, and its
 * result triggers startCooling again. The stream's disposable is released when the view is
 * destroyed.
 */
package code.ui.main_section_cleaner.cooler

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View

import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.PresenterFragment
import code.ui.main_section_cleaner.cooler_detail.CoolerDetailActivity
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.setNoDoubleClickListener
import code.utils.tools.Tools

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_section_cleaner_cooler.*

import vom.cleanfm.R

@SuppressLint("ValidFragment")
class CleanerCoolerFragment : PresenterFragment(), CleanerCoolerContract.View {

    /**
     * Filled through injectPresenter and presenterComponent.inject, which has to happen before
     * onBindViews attaches the view.
     */
    @Inject
    override lateinit var presenter: CleanerCoolerContract.Presenter

    private val tag = CleanerCoolerFragment::class.java.simpleName
    private val layoutId = R.layout.fragment_section_cleaner_cooler
    /**
     * Holds the running simulation so it can be replaced on restart and disposed with the view.
     */
    private var progressDisposable: Disposable? = null

    /**
     * Returns the host activity, which is null while the fragment is detached.
     */
    fun getViewContext(): Context? = getFragmentActivity()

    override fun getLogTag(): String = tag

    override fun getLayoutId(): Int = layoutId

    override fun initData(view: View, savedInstanceState: Bundle?) {
        super.initData(view, savedInstanceState)
        trackScreenEvent()
        setProgressState(0)
        startProgressSimulation()

        btnCooling.setNoDoubleClickListener(View.OnClickListener {
            CoolerDetailActivity.open(this@CleanerCoolerFragment)
        })
    }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onBindViews() {
        presenter.attachView(this)
    }

    override fun onDestroyView() {
        // Stops the stream so its callbacks no longer write to the destroyed layout's views.
        // Setting it to null leaves nothing stale for a later dispose.
        progressDisposable?.dispose()
        progressDisposable = null
        super.onDestroyView()
    }

    private fun trackScreenEvent() {
        Tools.trackEvent(activity?.application, this.getActivity(), Action.getOpenScreen(), Bundle().apply {
            // screenName and label carry the same value.
            putString("screenName", ScreenName.getCleanerCooler())
            putString("category", Category.getCleaner())
            putString("label", ScreenName.getCleanerCooler())
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            ActivityRequestCode.COOLING_DETAIL_ACTIVITY.code -> {
                // startCooling runs for every result code; only RESULT_OK increments the action
                // counter.
                presenter.startCooling()
                if (resultCode == Activity.RESULT_OK) Preferences.incrementCountMakeTrueAction()
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    fun getFragmentActivity(): FragmentActivity? {
        return activity
    }

    override fun showTemperature(temperature: Float, resText: Int) {
        // Unlike showCoolingResult, this hides the button; the presenter chooses between the two.
        tvPercent.text = formatTemperature(temperature)

        tvProgressText.text = Res.getString2(resText)

        btnCooling.visibility = View.INVISIBLE
    }

    override fun showCoolingResult(temperature: Float, resText: Int) {
        tvPercent.text = formatTemperature(temperature)

        tvProgressText.text = Res.getString2(resText)

        btnCooling.visibility = View.VISIBLE
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun startProgressSimulation() {
        // The previous stream is disposed first, so only one simulation updates tvPercent.
        progressDisposable?.dispose()
        progressDisposable = Tools.createTaskSimulateDelayForPercent(40L)
                .doOnComplete(io.reactivex.functions.Action {
                    // When the stream completes, the screen shows whatever temperature is stored
                    // at that moment.
                    presenter.startCooling()
                })
                .subscribe(Consumer {
                    tvPercent.text = "$it%"
                    // An emitted 0 hides the button and starts a temperature load.
                    if (it == 0L) {
                        restartCooling()
                    }
                })
    }

    private fun restartCooling() {
        btnCooling.visibility = View.INVISIBLE
        presenter.load()
    }

    private fun setProgressState(state: Int) {
        // Only 0 is checked, and any other value gives the finished layout. Here it is only called
        // with 0.
        if (state == 0) {
            tvPercent.visibility = View.VISIBLE
            tvProgressText.text = Res.getString2(R.string.text_progress_scanning_cooling)
            btnCooling.visibility = View.INVISIBLE
        } else {
            tvPercent.visibility = View.INVISIBLE
            btnCooling.visibility = View.VISIBLE
        }
    }

    private fun formatTemperature(temperature: Float): String {
        return getString(R.string.text_thermal_value, (temperature))
    }

    companion object {
        fun newInstance(): CleanerCoolerFragment = CleanerCoolerFragment()
    }
}
