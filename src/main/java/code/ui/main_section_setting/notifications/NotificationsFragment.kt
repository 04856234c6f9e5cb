/*
 * Shows six notification switches, each loaded from and written back to its own Preferences flag.
 * Tapping a row flips its switch, and that switch's change listener then saves the new value. When
 * the fragment is built with a selectedType and a label that differs from the default, it hides
 * the notification id paired with that type and plays a ripple on the matching row. The shortcut
 * badge is removed each time the view is set up, and opening the screen is tracked.
 */
package code.ui.main_section_setting.notifications

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.PresenterFragment
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.managers.ManagerNotifications
import code.utils.showRipple
import code.utils.tools.Tools
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_notification_settings.*
import vom.cleanfm.R

@SuppressLint("ValidFragment")
class NotificationsFragment() : PresenterFragment(), NotificationsContract.View {

    // PROPERTIES
    private val tag: String = NotificationsFragment::class.java.simpleName
    private val layoutRes = R.layout.fragment_notification_settings
    /**
     * -1 marks the normal entry with no row to highlight. A null value passes the outer check in
     * initSwitchListeners but matches none of its branches.
     */
    private var selectedType: Int? = -1
    /**
     * While this equals Label.getDefault(), ignoring case, no row is highlighted.
     */
    private var label: String? = Label.getDefault()

    @Inject
    override lateinit var presenter: NotificationsContract.Presenter

    /**
     * These values are kept only in fields and are not put in the arguments bundle. If the
     * fragment is recreated through the empty constructor, the defaults -1 and the default label
     * apply, so no row is highlighted.
     */
    @SuppressLint("ValidFragment")
    constructor(selectedType: Int?, label: String?) : this() {
        this.selectedType = selectedType
        this.label = label
    }

    // METHODS

    override fun getLogTag(): String = tag

    override fun getLayoutId(): Int  = layoutRes

    override fun initData(view: View, savedInstanceState: Bundle?) {
        super.initData(view, savedInstanceState)
        trackScreen()
        // This must run after the base setup, because it uses the inflated switch and row views.
        initSwitchListeners()
    }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onBindViews() {
        presenter.attachView(this)
    }

    override fun getFragmentName(): String = Res.getString(R.string.label_item_notification_general_setting)

    private fun initSwitchListeners() {
        // A row click only flips the switch, and saving the value is left to the switch's change
        // listener set further down.
        rlNewUpdateNotificationSetting.setOnClickListener { scNewUpdate.isChecked = !scNewUpdate.isChecked }

        rlRetentionNotificationSetting.setOnClickListener { scRetention.isChecked = !scRetention.isChecked }

        rlAccelerationRamNotificationSetting.setOnClickListener { scClearRam.isChecked = !scClearRam.isChecked }

        rlClearStorageNotificationSetting.setOnClickListener { scClearStorage.isChecked = !scClearStorage.isChecked }

        rlRemoveApkAfterInstallNotificationSetting.setOnClickListener { scRemoveApkAfterInstall.isChecked = !scRemoveApkAfterInstall.isChecked }

        rlClearTrashAfterUninstallAppNotificationSetting.setOnClickListener { scClearTrashAfterUninstallApp.isChecked = !scClearTrashAfterUninstallApp.isChecked }

        // Each switch is given its saved value before its listener is attached, so loading the
        // value does not trigger a write back to Preferences.
        scNewUpdate.isChecked = Preferences.isNewUpdateNotificationEnabled()
        scNewUpdate.setOnCheckedChangeListener { _, isChecked -> Preferences.setNewUpdateNotificationEnabled(isChecked) }

        scRetention.isChecked = Preferences.isRetentionNotificationEnabled()
        scRetention.setOnCheckedChangeListener { _, isChecked -> Preferences.setRetentionNotificationEnabled(isChecked) }

        scClearRam.isChecked = Preferences.isClearRamNotificationEnabled()
        scClearRam.setOnCheckedChangeListener { _, isChecked -> Preferences.setClearRamNotificationEnabled(isChecked) }

        scClearStorage.isChecked = Preferences.isClearStorageNotificationEnabled()
        scClearStorage.setOnCheckedChangeListener { _, isChecked -> Preferences.setClearStorageNotificationEnabled(isChecked) }

        scRemoveApkAfterInstall.isChecked = Preferences.isRemoveApkNotificationEnabled()
        scRemoveApkAfterInstall.setOnCheckedChangeListener { _, isChecked -> Preferences.setRemoveApkNotificationEnabled(isChecked) }

        scClearTrashAfterUninstallApp.isChecked = Preferences.isClearTrashNotificationEnabled()
        scClearTrashAfterUninstallApp.setOnCheckedChangeListener { _, isChecked -> Preferences.setClearTrashNotificationEnabled(isChecked) }

        // Opened from a notification: hide it and highlight the matching setting
        if (selectedType == null || selectedType != -1) {
            // Kotlin's nullable equals makes a null label count as different from the default, so
            // the highlight branches are still reached.
            if (!label.equals(Label.getDefault(), ignoreCase = true)) {

                // Only types 1, 3, 5, 6, 7 and 8 are handled, each paired with a fixed
                // notification id, and any other value does nothing here.
                if (selectedType != null && selectedType == 1) {
                    // If there is no host activity, the hide call is skipped, but the ripple below
                    // still plays.
                    activity?.let { hostActivity -> ManagerNotifications.hideNotificationById(hostActivity, 1) }
                    rlNewUpdateNotificationSetting.showRipple(250L)
                } else if (selectedType != null && selectedType == 3) {
                    activity?.let { hostActivity -> ManagerNotifications.hideNotificationById(hostActivity, 4) }
                    rlRetentionNotificationSetting.showRipple(250L)
                } else if (selectedType != null && selectedType == 5) {
                    activity?.let { hostActivity -> ManagerNotifications.hideNotificationById(hostActivity, 6) }
                    rlAccelerationRamNotificationSetting.showRipple(250L)
                } else if (selectedType != null && selectedType == 6) {
                    activity?.let { hostActivity -> ManagerNotifications.hideNotificationById(hostActivity, 7) }
                    rlClearStorageNotificationSetting.showRipple(250L)
                } else if (selectedType != null && selectedType == 7) {
                    activity?.let { hostActivity -> ManagerNotifications.hideNotificationById(hostActivity, 8) }
                    rlRemoveApkAfterInstallNotificationSetting.showRipple(250L)
                } else if (selectedType != null && selectedType == 8) {
                    activity?.let { hostActivity -> ManagerNotifications.hideNotificationById(hostActivity, 9) }
                    rlClearTrashAfterUninstallAppNotificationSetting.showRipple(250L)
                }
            }
        }

        // This runs on every view setup, whether or not the screen was opened with a selected
        // type.
        ManagerNotifications.removeShortcutBadger(context)
    }

    private fun trackScreen() {
        Tools.trackEvent(activity?.application,
                activity, Action.getOpenScreen(),
                Bundle().apply {
                    // The same screen name is sent as both screenName and label.
                    putString("screenName", ScreenName.getNotificationSettings())
                    putString("category", Category.getSettings())
                    putString("label", ScreenName.getNotificationSettings())
                })
    }
}
