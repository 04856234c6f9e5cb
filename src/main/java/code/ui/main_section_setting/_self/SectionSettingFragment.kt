/*
 * Builds the settings screen. It shows a version and device line, and each row tap opens another
 * screen or app. Two rows open ContainerActivity at a page index, one opens an email composer, and
 * one opens the terms of use in the in-app web browser. Tapping the version line copies it to the
 * clipboard. The presenter is injected first and then attached in onBindViews. The screen view is
 * tracked at the end of initData, after all listeners are set.
 */
package code.ui.main_section_setting._self

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.FragmentActivity
import android.view.View
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.PresenterFragment
import code.ui.container_activity.ContainerActivity
import code.ui.main.MainActivity
import code.ui.webbrowser.WebBrowserActivity
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.consts.isDebug
import code.utils.tools.Tools
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_section_setting.*
import vom.cleanfm.R

@SuppressLint("ValidFragment")
class SectionSettingFragment : PresenterFragment(), SectionSettingContract.View {

    override fun getHostActivity(): FragmentActivity? {
        return activity
    }

    companion object {

        fun newInstance(): SectionSettingFragment {
            return SectionSettingFragment()
        }
    }

    //================================================================================
    // Var's
    //================================================================================

    override fun getFragmentName(): String {
        return Res.getString(R.string.text_settings)
    }

    fun getHostContext(): Context? {
        return getHostActivity()
    }

    protected fun requirePresenter(): SectionSettingContract.Presenter {
        return presenter
    }

    override fun getLogTag(): String {
        return screenTag
    }

    private val screenTag = SectionSettingFragment::class.java.simpleName

    override fun getLayoutId(): Int {
        return layoutId
    }

    @LayoutRes
    private val layoutId: Int = R.layout.fragment_section_setting

    @Inject
    override lateinit var presenter: SectionSettingContract.Presenter

    //================================================================================
    // Listeners
    //================================================================================

    override fun initData(view: View, savedInstanceState: Bundle?) {
        super.initData(view, savedInstanceState)
        // The format string gets the version name, the version code and the device info. In debug
        // builds it also gets a newline and the package name. getActivity is cast to MainActivity,
        // so this screen requires a MainActivity host.
        tvVersionSettings.text = getString(
                R.string.label_item_version_information_setting,
                Tools.getVersionName(getActivity() as MainActivity),
                Tools.getCurrentVersionCode().toString(),
                Preferences.getDeviceInfo(), if (getHostActivity() != null && isDebug)
                "\n" + getHostActivity()!!.packageName else ""
        )
        rlGeneralSetting.setOnClickListener {
            // The position picks the ContainerActivity page: 0 for general settings and 1 for
            // notification settings, matching the two rows.
            openContainer(0)
        }
        rlNotificationSetting.setOnClickListener {
            openContainer(1)
        }
        rlContactUsSetting.setOnClickListener {
            sendEmail()
        }
        rlTermsSetting.setOnClickListener {
            val title = getString(R.string.text_terms_of_use)
            val url = "https://firebasestorage.googleapis.com/v0/b/example-app" +
                    ".appspot.com/o/privacy_policy%20(4).html?alt=media" +
                    "&token=YOUR_STORAGE_TOKEN"
            // The page opens in the app's own browser, titled with the terms-of-use string.
            WebBrowserActivity.open(this, url, title)
        }
        tvVersionSettings.setOnClickListener { _ ->
            Tools.copyPaste(getActivity() as Context?, tvVersionSettings.text.toString(), getString(R.string.text_copy_to_clipboard))
        }
        trackScreen()
    }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onBindViews() {
        requirePresenter().attachView(this)
    }

    private fun trackScreen() {
        val currentActivity = getActivity()
        Tools.trackEvent(currentActivity?.application,
                currentActivity as Activity?,
                Action.openScreen(), Bundle().apply {
            // The same screen name is used for both the screenName and the label keys.
            putString("screenName", ScreenName.getScreenName())
            putString("category", Category.screen())
            putString("label", ScreenName.getScreenName())
        })
    }

    private fun openContainer(position: Int) {
        // When no activity is attached, the fragment itself is passed to ContainerActivity.open.
        ContainerActivity.open(getActivity() ?: this, position)
    }

    private fun sendEmail() {
        val intent = Intent(Intent.ACTION_SENDTO)
        // ACTION_SENDTO with a bare mailto URI targets email apps, and the recipient comes from
        // EXTRA_EMAIL.
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL,
                arrayOf("example-app@mail.example"))
        // The intent starts only if some app can handle it, so on a device without one the tap
        // does nothing rather than throwing ActivityNotFoundException.
        if (intent.resolveActivity(Res.getPackageManager()) != null)
            startActivity(intent)
    }
}
