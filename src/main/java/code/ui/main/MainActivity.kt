/*
 * Hosts the main screen: a drawer menu, a toolbar and one section fragment at a time in
 * mainContainer. initData fixes the startup order: count the session, set up the toolbar and
 * drawer, pick the section, read notification extras, show the first section, then run either the
 * drawer tutorial or the ads banner. Menu picks reach onModelChanged, which opens a dialog, shares
 * the app, or calls navigateTo without showing; the built fragment waits in currentFragment until
 * onDrawerClosed shows it. Two delayed Rx tasks keep disposables that onDestroy releases, and back
 * presses need a second press within 2.5 seconds to leave.
 */
package code.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.widget.Toast

import vom.cleanfm.R
import code.di.PresenterComponent
import code.network.api.AdsData
import code.ui.base.BaseContract
import code.ui.base.BaseFragment
import code.ui.base.PresenterActivity
import code.ui.dialogs.BannersDialog
import code.ui.dialogs.RatingDialog
import code.ui.dialogs.SimpleDialog
import code.ui.main_section_cleaner._self.SectionCleanerFragment
import code.ui.main_section_manager._self.SectionManagerFragment
import code.ui.main_section_setting._self.SectionSettingFragment
import code.ui.main_section_wallpaper._self.SectionWallpaperFragment
import code.ui.tutorial.drawerMenu.TutorialDrawerMenuContract
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action as EventAction
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.IModelView
import code.utils.interfaces.ISelectedMenu
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import icepick.State

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : PresenterActivity(), MainContract.View, TutorialDrawerMenuContract.ViewOwner,
    IModelView.Listener, ISelectedMenu, RatingDialog.Callback {

    // Returned by getLogTag and used as the tag for every log call in this activity.
    private val TAG = MainActivity::class.java.simpleName

    override val layoutId: Int
        get() = R.layout.activity_main

    // Set by injectDependencies; createPresenter hands it to the base class, and reading it before
    // injection throws because it is lateinit.
    @Inject lateinit var presenter: MainContract.Presenter

    override fun createPresenter(): BaseContract.Presenter<*>? {
        return presenter
    }

    override fun getLogTag(): String {
        return TAG
    }

    // Survives recreation through the @State field, which is why initData skips restoreNavId when
    // a saved state exists; defaults to section 1.
    @JvmField @State var currentNavId = 1
    // Holds a fragment that navigateTo built but has not shown yet; it is reset to null once
    // shown, so onDrawerClosed shows each pending fragment only once.
    var currentFragment: BaseFragment? = null
    // Time in milliseconds of the press that opened the exit window; 0 means the next press always
    // starts a new window.
    private var lastBackPressTime: Long = 0
    // Kept so that the exiting second press can cancel the hint toast still on screen.
    private var backToast: Toast? = null
    // Set only from notification extras, read by section 3 in navigateTo and cleared at the end of
    // every navigateTo, so it applies to a single navigation.
    private var notificationPath: String? = null
    // Pending delayed task that loads the tutorial presenter; disposed in onDestroy.
    private var tutorialLoadDisposable: Disposable? = null
    // Pending delayed task that hides viewFakeTutorialOverlay; disposed in onDestroy.
    private var overlayHideDisposable: Disposable? = null

    override val isFullScreen: Boolean get() {
        return true
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // Only a fresh start counts as a new session; recreation with saved state leaves the
        // counter alone.
        if (savedInstanceState == null) {
            Preferences.incrementSessionNumber()
        }
        setupToolbar()
        setupDrawer()
        // On recreation the stored default section is not read, so it cannot override the restored
        // currentNavId.
        if (savedInstanceState == null) {
            restoreNavId()
        }
        // Must run before navigateTo, because it can switch currentNavId to 3 and set the path
        // that navigateTo passes to SectionManagerFragment.create.
        handleNotificationIntent()
        navigateTo(currentNavId)
        tryShowTutorial()

        // The listener reports a navigation type, and only type 0 is stored as having a navigation
        // bar.
        Tools.addLocationListener(this) { navigationType ->
            Tools.logE(getLogTag(), "NavigationBarUtils  has navBar= " + (navigationType != 3))
            Preferences.setHasNavigationBar(navigationType == 0)
        }

        //hide the tutorial overlay after a delay
        overlayHideDisposable = Tools.createTaskSimulateDelayForPercent(10, 0, 1000)
            .doOnComplete(Action { viewFakeTutorialOverlay?.visibility = View.GONE })
            .subscribe(Consumer<Long> { })
    }

    private fun handleNotificationIntent() {
        // No extras means no change. Only notification type 4 with a non-empty PATH overrides the
        // section; a missing or empty path keeps the section chosen earlier.
        intent.extras?.let { extras ->
            if (4 == extras.getInt("TYPE_NOTIFICATION")) {
                val path = extras.getString("PATH")
                if (!path.isNullOrEmpty()) {
                    currentNavId = 3
                    notificationPath = path
                }
            }
        }
    }

    // Reports the screen opening with ScreenName.main as both screen name and label.
    override fun sendEvent() {
        Tools.trackEvent(
                application, this,
                EventAction.openScreen,
                Bundle().apply {
                    putString("screenName", ScreenName.main)
                    putString("category", Category.main)
                    putString("label", ScreenName.main)
                })
    }

    override fun onBackPressed() {
        Tools.log(getLogTag(), "onBackPressed()")

        // The drawer closes on back only when neither drawer tutorial flag is set; during a
        // tutorial, back falls through to the fragment and exit handling with the drawer still
        // open.
        if (drawer.isDrawerOpen(GravityCompat.START)
            && !Preferences.isTutorialDrawerMenu()
            && !Preferences.isTutorialWallpaperInDrawerMenu())
        {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            // Reads the fragment actually in the container, not the currentFragment field, which
            // may be null or still pending.
            val currentFragment = supportFragmentManager.findFragmentById(code.R.id.mainContainer)
            if (currentFragment is SectionManagerFragment && currentFragment.isAdded) {
                val childFrManager = currentFragment.childFragmentManager
                // With more than one child back-stack entry the manager section steps back itself;
                // with one or none the press goes on to the exit check.
                if (childFrManager.backStackEntryCount > 1) {
                    currentFragment.onBackPressedInternal()
                    return
                }
            }

            // Example: a press at 10000 ms stores the time and shows the toast; a press at 12000
            // ms is within 12500, so the toast is cancelled and the activity goes back; a press at
            // 13000 ms would start a new window instead.
            if (lastBackPressTime + 2500 > System.currentTimeMillis()) {
                backToast?.cancel()
                super.onBackPressed()
            } else {
                lastBackPressTime = System.currentTimeMillis()
                backToast = Toast.makeText(baseContext, getString(R.string.text_back_pressed), Toast.LENGTH_SHORT)

                backToast?.show()
            }
        }
    }

    override fun initViews() {
        // Attaches this view to the injected presenter; presenter.load in tryShowTutorial relies
        // on it.
        presenter.attachView(this)
    }

    override fun onDestroy() {
        // Disposing stops the delayed doOnComplete actions from touching views or the presenter
        // after the activity is gone.
        tutorialLoadDisposable?.dispose()
        tutorialLoadDisposable = null
        overlayHideDisposable?.dispose()
        super.onDestroy()
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun getAppCompatActivity(): AppCompatActivity {
        return this
    }

    override fun showMainMenu() {
        // Records the rating dialog as shown before showing it with this activity as its callback.
        Preferences.onRatingDialogShown()
        RatingDialog.show(getFragmentTransaction(), this)
    }

    // The rating dialog finds this callback again when it is recreated.
    override fun onRated(rating: Int) {
        // Any rating other than 5 only shows a thank-you toast; exactly 5 opens the store page for
        // this package.
        if(rating != 5){
            val message = getString(R.string.message_success_rating)
            Tools.showToast(message, false)
        } else {
            val appPackageName = packageName
            Tools.openPlayMarketApp(this@MainActivity, appPackageName, ActivityRequestCode.RATE_APP_GOOGLE_PLAY.code)
        }
    }

    override fun getFragmentActivity(): FragmentActivity {
        return this
    }

    /*-----------------------------------------ModelViewChanged------------------------------------------*/

    override fun onModelChanged(modelId: Int, data: Any) {
        // Only model id 2 is handled, and data that is not an Int is ignored.
        when (modelId) {
            2 -> {
                (data as? Int)
                    ?.let { id ->
                        if (currentNavId != id || currentNavId != 1) {
                            drawer?.closeDrawer(GravityCompat.START)
                            // Ids 6, 7 and 8 open a dialog or the share sheet without changing
                            // currentNavId; any other id builds its fragment without showing it,
                            // and the drawer close started just above shows it in onDrawerClosed.
                            when (id) {
                                6 -> showUpdateDialog()
                                7 -> showMainMenu()
                                8 -> shareApp()
                                else -> navigateTo(id, false)
                            }
                        }
                    }
            }
        }

    }

    override fun onMenuPositionSelected(position: Int) {
        // The nav id is passed straight through as the menu position to highlight.
        navView.setSelectedItem(position)
    }

    override fun onMenuSelected(title: String) {
        setTitle(title)
    }

    private fun setupToolbar() {
        // Bringing appBar to the front draws it above the section container.
        setSupportActionBar(toolbar)
        appBar?.also {
            it.bringToFront()
        }
    }

    private fun setupDrawer() {
        // Registers this activity as the listener of navView.
        navView.listener = this
        // The toggle links the drawer to the toolbar's navigation button; syncState matches the
        // indicator to the drawer's current state.
        object : ActionBarDrawerToggle(this, drawer, toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close) {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                //show postponed fragment after close Drawer Menu animation
                currentFragment?.also {
                    // Shows the fragment only after the close animation, then clears it so a later
                    // close with no new pick shows nothing.
                    showFragment(it)
                    currentFragment = null
                }
            }
        }.also {
            drawer.addDrawerListener(it)
            it.syncState()
        }
    }

    @SuppressLint("CheckResult")
    private fun tryShowTutorial() {
        // Either tutorial flag opens the drawer and, after the delay, loads the presenter only if
        // all three anchor icons exist; otherwise load is skipped. The ads banner is shown only
        // when no tutorial runs.
        if (Preferences.isTutorialDrawerMenu() || Preferences.isTutorialWallpaperInDrawerMenu()) {
            drawer.openDrawer(Gravity.LEFT)
            //load the presenter once the menu item views exist
            tutorialLoadDisposable = Tools.createTaskSimulateDelayForPercent(10, 0, 100)
                .doOnComplete(Action { if (areNavViewsReady()) presenter.load() })
                .subscribe(Consumer<Long> { })
        } else {
            // Without a tutorial the overlay is hidden at once instead of waiting for the delayed
            // hide.
            viewFakeTutorialOverlay?.also { viewFakeTutorialOverlay.visibility = View.GONE }
            showAdsBanner()
        }
    }

    private fun restoreNavId() {
        Preferences.getDefaultSection().also {
            // A stored default of 11 falls back to section 1 when no external SD card is found;
            // every other stored id is used as it is.
            if (it == 11
                && !StorageTools.hasExternalSDCard()
            ) {
                currentNavId = 1
            } else {
                currentNavId = it
            }
        }
    }

    // the fragment is shown at once only when openFragmentFromOnCreate is set, otherwise after the drawer closes
    private fun navigateTo(navId: Int, openFragmentFromOnCreate: Boolean = true) {
        // Updated for every id, including 5, which builds no fragment.
        currentNavId = navId
        when (navId) {
            1 -> currentFragment = SectionCleanerFragment.newInstance()

            2 -> currentFragment = SectionWallpaperFragment.newInstance()

            3 ->
                currentFragment = SectionManagerFragment.create(notificationPath)

            4 -> currentFragment = SectionSettingFragment.newInstance()

            // Only shows a toast, so currentFragment keeps whatever it held before.
            5 ->
                Tools.showToast(getString(R.string.text_no_ads))

            10 ->
                currentFragment = SectionManagerFragment.create(null, 13)
            11 ->
                currentFragment = SectionManagerFragment.create(null, 14)
            12 ->
                currentFragment = SectionManagerFragment.create(null, 1)
            13 ->
                currentFragment = SectionManagerFragment.create(null, 2)
            14 ->
                currentFragment = SectionManagerFragment.create(null, 4)
            15 ->
                currentFragment = SectionManagerFragment.create(null, 3)
            16 ->
                currentFragment = SectionManagerFragment.create(null, 5)
            17 ->
                currentFragment = SectionManagerFragment.create(null, 6)
            18 ->
                currentFragment = SectionManagerFragment.create(null, 28, true)
        }


        // From startup the fragment is shown at once (an id without one starts section 1). From the menu it waits for onDrawerClosed.
        if (openFragmentFromOnCreate) {
            // The fallback call to navigateTo(1) always builds a fragment, so it recurses only
            // once, and its own tail sets the toolbar, path and menu highlight.
            showFragment(currentFragment ?: return navigateTo(1))
            currentFragment = null
        }
        //make the toolbar transparent
        toolbar.setBackgroundColor(Res.getColor(android.R.color.transparent))
        // Cleared so a later menu pick of section 3 opens the manager without the notification
        // path.
        notificationPath = null
        onMenuPositionSelected(navId)
    }

    private fun showFragment(fragment: BaseFragment) {
        // The toolbar title follows the fragment's own name.
        setTitle(fragment.getFragmentName())

        // The first fragment is added to the empty container; every later one replaces it. A null
        // fragment list takes the replace branch.
        if (supportFragmentManager?.fragments?.isEmpty() == true) {
            addFragment(fragment, code.R.id.mainContainer, fragment.javaClass.simpleName)
        } else {
            replaceFragment(fragment, code.R.id.mainContainer, fragment.javaClass.simpleName)
        }
    }

    private fun showAdsBanner() {
        // When isApp is 1, url is checked as the installed package, otherwise appPackage. Example
        // with sessionStart 3 and sessionDuration 2: nothing in sessions 1 and 2, then shows at
        // counts 0, 1 and 2, since the count is raised before each show and the check is <=.
        Preferences.adsData.also {
            val isAppInstalled =
                    if (it.isApp == 1) {
                        Tools.isAppInstalled(getAppCompatActivity(), it.url)
                    } else {
                        Tools.isAppInstalled(getAppCompatActivity(), it.appPackage)
                    }

            if (it.isActive() && !isAppInstalled &&
                    Preferences.getSessionNumber() >= it.sessionStart &&
                    (Preferences.getCountShowInter() <= it.sessionDuration)) {
                Preferences.incrementCountShowInter()
                BannersDialog.show(it, this.getFragmentTransaction(), object : BannersDialog.Callback() {
                    override fun onClick(data: AdsData) {
                        // Ads that are not apps open their url; app ads open the store page,
                        // passing url as the package.
                        if (data.isApp != 1) {
                            Tools.openUrl(this@MainActivity, it.url)
                        } else {
                            Tools.openPlayMarketApp(getAppCompatActivity(), it.url, ActivityRequestCode.GOOGLE_PLAY.code)
                        }
                    }
                })
            }
        }
    }

    // OK opens the store page for the package in Preferences.getUpdate(), doing nothing when that
    // is null; the second button has no action.
    private fun showUpdateDialog() {
        Tools.log(getLogTag(), "showUpdateDialog()")
        val title = getString(R.string.text_header_update_dialog)
        val text = getString(R.string.text_message_not_important_update_dialog)
        val btnOk = getString(R.string.text_btn_ok_update_dialog)
        val btnSecond = getString(R.string.btn_cancel)

        SimpleDialog.show(this.getFragmentTransaction(), title, text, btnOk, btnSecond,
            object : SimpleDialog.Callback {
                override fun onOkClick() {
                    Preferences.getUpdate()
                        ?.also {
                            Tools.openPlayMarketApp(
                                getAppCompatActivity(),
                                it.packageName,
                                ActivityRequestCode.GOOGLE_PLAY.code
                            )
                        }

                }
            })
    }

    private fun shareApp() {
        Tools.log(getLogTag(), "shareApp()")
        // The body is the share text, a newline and the store link for this package; if building
        // it throws, the error is logged and the same body is built again.
        val shareBody: String = try {
            (Res.getString(R.string.text_share_app_body)
                    + "\n"
                    + "https://play.google.com/store/apps/details?id=" + applicationContext.packageName)
        } catch (e: Throwable) {
            Tools.logCrash(getLogTag(), "!!ERROR create share link on app", e)
            (Res.getString(R.string.text_share_app_body)
                    + "\n"
                    + "https://play.google.com/store/apps/details?id=" + applicationContext.packageName)
        }

        // If the chooser cannot be started, the error is logged and the body is copied to the
        // clipboard instead.
        try {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "App link")
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            startActivity(
                    Intent.createChooser(sharingIntent,
                            getString(R.string.text_share_app_title)))
        } catch (e: Throwable) {
            Tools.logCrash(getLogTag(), "!!ERROR shareApp()", e)
            Tools.copyPaste(this, shareBody, getString(R.string.text_copy_to_clipboard))
        }
    }

    // Lets the drawer tutorial reach this activity.
    override fun getTutorialActivity(): Activity? {
        return this
    }

    override fun getTutorialViewOwner(): TutorialDrawerMenuContract.ViewOwner? {
        return this
    }

    override fun getDrawerHeaderView(): View?{
        // Icons 1, 3 and 2 of navView serve as the tutorial's header, item and footer anchors;
        // each is null while navView is missing.
        return if(navView != null) navView.getSectionIcon(1) else null
    }

    override fun getDrawerItemView(): View?{
        return if(navView != null) navView.getSectionIcon(3) else null
    }

    override fun getDrawerFooterView(): View?{
        return if(navView != null) navView.getSectionIcon(2) else null
    }

    private fun areNavViewsReady(): Boolean {
        // Gates presenter.load in tryShowTutorial, so the tutorial never loads without all three
        // anchors.
        return getDrawerHeaderView() != null && getDrawerItemView() != null && getDrawerFooterView() != null
    }

    override fun dismissTutorial() {
        // Hides the overlay and closes the drawer, then asks the cleaner section, if it is shown,
        // to check its own tutorial again.
        viewFakeTutorialOverlay?.visibility = View.GONE
        drawer.closeDrawer(Gravity.LEFT)
        (supportFragmentManager.findFragmentById(code.R.id.mainContainer) as? SectionCleanerFragment)
            ?.also {
                it.checkTutorialAgain()
            }
    }

    companion object {
        /**
         * Starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK; together with
         * FLAG_ACTIVITY_CLEAR_TASK it clears the current task so this activity becomes its only
         * root.
         */
        fun open(objContext: Any) {
            Tools.log(MainActivity::class.java.simpleName, "open()")
            val starter = Intent(Res.getAppContext(), MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            Tools.startActivityForResult(objContext, starter,
                    ActivityRequestCode.MAIN_ACTIVITY.code)
        }
    }
}
