/*
 * Hosts one settings screen, chosen by an integer tag, inside a container with a toolbar. Callers
 * start it through open(), which packs the tag and the notification type and text into intent
 * extras and launches it for a result. initData reads the tag through a caching getter and either
 * shows the matching fragment or finishes.
 */
package code.ui.container_activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import code.R
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.BaseFragment
import code.ui.base.PresenterActivity
import code.ui.main_section_setting.general.GeneralFragment
import code.ui.main_section_setting.notifications.NotificationsFragment
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.tools.Tools
import java.io.Serializable
import javax.inject.Inject

class ContainerActivity : PresenterActivity(), ContainerContract.View {

    @Inject
    lateinit var presenter: ContainerPresenter

    private val logTag: String = ContainerActivity::class.java.simpleName
    override fun getLogTag() = logTag
    override val layoutId: Int = vom.cleanfm.R.layout.frame_conteiner


    companion object {

        /**
         * Passed with every launch from open(), so the caller can match this screen's result to
         * this request code.
         */
        val requestCode: Int = ActivityRequestCode.SETTINGS_ITEM_ACTIVITY.code

        fun open(objContext: Any, fragmentTag: Int? = null, typeNotification: Int? = null, textNotification: String? = null) {
            Tools.log(ContainerActivity::class.java.simpleName, "open()")

            // Nullable Ints are cast to Serializable? so that the putExtra overload taking a
            // Serializable accepts a null value.
            val intent = Intent(Res.getAppContext(), ContainerActivity::class.java)
                    .putExtra("FRAGMENT_TAG", fragmentTag as Serializable?)
                    .putExtra("TEXT_NOTIFICATION", textNotification)
                    .putExtra("TYPE_NOTIFICATION", typeNotification as Serializable?)

            Tools.startActivityForResult(objContext, intent, requestCode)
        }
    }

    // Intent extras are read once and then cached
    private var fragmentTag: Int? = null
        get() {
            // The field is refilled only while it is still null, so later reads return the first
            // value found in the extras.
            if (field == null) {
                field = intent?.extras?.getInt("FRAGMENT_TAG")
            }
            return field
        }

    private var textNotification: String? = null
        get() {
            if (field == null) {
                field = intent?.extras?.getString("TEXT_NOTIFICATION")
            }
            return field
        }

    private var typeNotification: Int? = null
        get() {
            if (field == null) {
                field = intent?.extras?.getInt("TYPE_NOTIFICATION")
            }
            return field
        }

    /**
     * The presenter is lateinit, so injectDependencies must have run before this or before
     * initViews reads it.
     */
    override fun createPresenter(): BaseContract.Presenter<*>? = presenter

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        setSupportActionBar(this.findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // Copied to a local so it can be smart-cast, because a property with a custom getter
        // cannot be.
        val fragmentTag = fragmentTag
        if (fragmentTag != null) {
            showFragment(fragmentTag)
        } else {
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.log(logTag, "onCreateOptionsMenu()")
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.log(logTag, "onOptionsItemSelected()")
        // The home item is the up arrow enabled in initData, and it is handled as a back press.
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    public override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        Tools.log(logTag, "onPrepareOptionsMenu()")
        return super.onPrepareOptionsMenu(menu)
    }

    private fun showFragment(fragmentTag: Int) {
        // Tag 0 shows GeneralFragment, and any other value, for example 1, shows
        // NotificationsFragment with the cached notification type and text.
        val fragment: BaseFragment = when (fragmentTag) {
            0 -> GeneralFragment()
            else -> NotificationsFragment(typeNotification, textNotification)
        }
        // The fragment name serves both as the transaction tag and as the activity title.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment, fragment.getFragmentName()).commit()
        title = fragment.getFragmentName()
    }

    override fun sendEvent() {
    }
}
