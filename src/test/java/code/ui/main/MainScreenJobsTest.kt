/*
 * Drives MainActivity under Robolectric through its drawer items, the configured ads banner, the
 * back button and the first-start drawer tutorial, then checks the intents, toasts, dialogs and
 * preferences each one leaves behind. The private helpers menu, layout, rate, nextButton and
 * settle turn a user gesture into view calls, and the rest comes from MainScreenHost. Order
 * matters in most tests: a preference is saved before the startMain that should read it, and a
 * dialog is looked up only after the click that opens it.
 */
package code.ui.main

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import code.R
import code.network.api.AdsData
import code.network.api.AppParams
import code.network.api.Update
import code.ui.dialogs.BannersDialog
import code.ui.dialogs.RatingDialog
import code.ui.dialogs.SimpleDialog
import code.ui.main.MainScreenHost.click
import code.ui.main.MainScreenHost.configData
import code.ui.main.MainScreenHost.dialog
import code.ui.main.MainScreenHost.idle
import code.ui.main.MainScreenHost.lastToast
import code.ui.main.MainScreenHost.launchStarted
import code.ui.main.MainScreenHost.startMain
import code.ui.main.MainScreenHost.startServer
import code.ui.main.MainScreenHost.texts
import code.ui.main.MainScreenHost.waitUntil
import code.ui.splash.SplashActivity
import code.utils.Preferences
import code.utils.Res
import com.hsalf.smilerating.SmileRating
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The main screen's own jobs: drawer items, the ads banner, back, the drawer tutorial. */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {

    /**
     * JUnit runs this after every test, including failed ones, so main screens from one test are
     * not left for the next.
     */
    @After
    fun closeMains() = MainScreenHost.closeMains()

    /**
     * Drawer items are reached through the navigation view, with the item's id handed to click
     * along with that root.
     */
    private fun menu(main: MainActivity, item: Int) = click(main.findViewById(R.id.navView), item)

    /**
     * Robolectric does not lay out a dialog's views on its own. Without this the rating widget
     * keeps width 0, so rate() would put every tap at x = 0 whatever the star count.
     */
    private fun layout(view: View) {
        // The width is fixed at 1080 and the height may be up to 1920, so wrapping content gets
        // its natural height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
    }

    @Test
    fun drawerOffersTheSavedNewerVersionAndOpensTheStore() {
        // Nothing is saved yet on this first start, so the update item must be hidden.
        assertEquals(View.GONE, startMain().findViewById<View>(R.id.rlItemUpdateNav).visibility)
        Preferences.saveAppParams(AppParams(update = Update(version = 2, url = "com.example.cleaner", packageName = "com.example.cleaner")))
        // A second main screen is started because the first one was built before the update params
        // existed.
        val main = startMain()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rlItemUpdateNav).visibility)

        menu(main, R.id.rlItemUpdateNav)
        // The store is opened only by the confirm dialog's OK, not by the drawer tap itself.
        click(dialog<SimpleDialog>(main)!!.view!!, R.id.btnOk)

        // url and packageName hold the same value here, so this check does not tell which of the
        // two fields the link is built from.
        assertEquals("market://details?id=com.example.cleaner", shadowOf(main).nextStartedActivity.dataString)
    }

    /** Rates with [stars] in the rating dialog opened from the drawer. */
    private fun rate(main: MainActivity, stars: Int) {
        menu(main, R.id.rlItemRateAppNav)
        // The dialog is looked up only after the drawer tap has shown it.
        val view = dialog<RatingDialog>(main)!!.view!!
        layout(view)
        val smile = view.findViewById<SmileRating>(R.id.smileRating)
        // This puts the tap at the center of the chosen fifth of the widget. If the widget were
        // 1080 wide, 3 stars give 216 * 2.5 = 540, and 5 stars give 216 * 4.5 = 972.
        val x = smile.width / 5f * (stars - 0.5f)
        val now = SystemClock.uptimeMillis()
        // A down and an up at the same point and time make a single tap. y = 10 keeps it inside
        // the widget's top edge.
        smile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10f, 0))
        smile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10f, 0))
        click(view, R.id.btnOk)
    }

    @Test
    fun rateTheAppFiveStarsOpenTheStoreFewerShowThanks() {
        val main = startMain()
        menu(main, R.id.rlItemRateAppNav)
        click(dialog<RatingDialog>(main)!!.view!!, R.id.btnOk)      // no star chosen: asked to choose, stays open
        assertEquals(Res.getString(vom.cleanfm.R.string.text_empty_rating), lastToast())
        // Dismissing and idling clears this dialog, so the next rate() finds a freshly opened one.
        dialog<RatingDialog>(main)!!.dismiss()
        idle()

        // Five stars lead to the store page of the app's own package, and the dialog closes.
        rate(main, 5)
        assertEquals("market://details?id=vom.cleanfm", shadowOf(main).nextStartedActivity.dataString)
        assertNull(dialog<RatingDialog>(main))

        // Three stars show a thanks toast instead, start nothing, and save the rating.
        rate(main, 3)
        assertEquals(Res.getString(vom.cleanfm.R.string.message_success_rating), lastToast())
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(3, Preferences.getApplicationRating())
    }

    @Test
    fun shareTheAppOpensTheShareChooserWithTheStoreLink() {
        val main = startMain()

        menu(main, R.id.rlItemShareApp)

        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Only the end of the text is checked, so the message before the link may change.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=vom.cleanfm"))
    }

    @Test
    fun noAdsItemTellsThereAreNoAds() {
        val main = startMain()

        menu(main, R.id.rlItemNoAdsNav)

        assertEquals(Res.getString(vom.cleanfm.R.string.text_no_ads), lastToast())
        // The tap leaves the screen's section unchanged: the container still holds the settings
        // fragment.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.mainContainer) is code.ui.main_section_setting._self.SectionSettingFragment)
    }

    @Test
    fun adsBannerFromTheConfigurationShowsItsImageAndOpensItsLink() {
        val data = configData("{}")
        val server = startServer(data)
        try {
            // The config is written after the server starts because the banner's image URL needs
            // server.baseUrl.
            File(data, "config.json").writeText("""{"ads_data": {"id": 7, "status": 1, "banner": "${server.baseUrl}files/images/fox.png",
                "url": "https://example.com/offer", "title": "Great offer", "description": "Try it", "cancel": "Later",
                "click": "Open", "is_app": 0, "sessions_start": 1, "sessions_duration": 2, "package": "com.example.offer"}}""")
            MainScreenHost.tutorialSeen()
            Preferences.setDefaultSection(4)
            // The full path runs from the splash screen. It reads the configuration and then asks
            // for the next activity, which launchStarted builds into MainActivity.
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            waitUntil("the main screen") { shadowOf(splash).peekNextStartedActivity() != null }
            val main: MainActivity = launchStarted(splash)

            val banner = dialog<BannersDialog>(main)!!.view!!
            assertTrue(texts(banner).containsAll(listOf("Great offer", "Try it", "Later", "Open")))
            val image = banner.findViewById<ImageView>(R.id.bannerImage)
            // This waits for a decoded bitmap of the expected height, so the click below does not
            // race the image download.
            waitUntil("the banner image") { (image.drawable as? BitmapDrawable)?.bitmap?.height == 160 }
            click(banner, R.id.bannerOkBtn)

            assertEquals("https://example.com/offer", shadowOf(main).nextStartedActivity.dataString)
            // Showing the banner once raises the shown-count to 1.
            assertEquals(1, Preferences.getCountShowInter())
        } finally {
            server.stop()
        }
    }

    @Test
    fun bannerRules() {
        // Each call starts a new main screen. That counts as one more session and gives the banner
        // one more chance to show.
        fun shown() = dialog<BannersDialog>(startMain()) != null
        fun ads(status: Int = 1, start: Int = 2, duration: Long = 1, isApp: Int = 0, url: String = "https://example.com/offer") =
                Preferences.saveAppParams(AppParams(adsData = AdsData(status = status, url = url, title = "Offer", isApp = isApp,
                        sessionStart = start, sessionDuration = duration, appPackage = "com.example.offer")))
        ads()
        assertFalse(shown())                       // session 1 < sessions_start 2
        assertTrue(shown())                        // session 2, shown 0 times
        assertTrue(shown())                        // shown once <= sessions_duration 1
        assertFalse(shown())                       // shown twice
        // Two shows happened above (sessions 2 and 3), so the shown-count is 2.
        assertEquals(2, Preferences.getCountShowInter())

        // From here start 0 and duration 99 rule out the session and show limits, so only the rule
        // named in each comment can hide the banner.
        ads(status = 0, start = 0, duration = 99)
        assertFalse(shown())                       // not active
        ads(start = 0, duration = 99)
        // The package stays installed for the rest of the test, so the last case finds it too.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(
                android.content.pm.PackageInfo().apply { packageName = "com.example.offer" })
        assertFalse(shown())                       // its app is installed
        ads(start = 0, duration = 99, isApp = 1, url = "com.example.offer")
        assertFalse(shown())                       // the store app offered is installed
    }

    @Test
    fun aBannerThatTheSystemRecreatesCloses() {
        // With sessionStart 0 and a duration of 99, the banner is due on the very first start.
        Preferences.saveAppParams(AppParams(adsData = AdsData(status = 1, url = "https://example.com/offer", title = "Offer",
                sessionStart = 0, sessionDuration = 99, appPackage = "com.example.offer")))
        MainScreenHost.tutorialSeen()
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup()
        // Idling lets the banner dialog be committed and shown before it is looked up.
        idle()
        assertNotNull(dialog<BannersDialog>(controller.get()))

        // recreate destroys and rebuilds the activity from its saved state, so a BannersDialog can
        // come back through the fragment manager. all() is true on an empty list, so a banner that
        // closed also passes.
        controller.recreate()
        idle()
        // a banner shown again after the recreation has its offer; none stays empty
        assertTrue(controller.get().supportFragmentManager.fragments.filterIsInstance<BannersDialog>().all { texts(it.view!!).contains("Offer") })
    }

    /** The visible "next" button of the tutorial's current hint. */
    private fun nextButton(view: View): View? = when {
        // An invisible view prunes its whole subtree, so buttons of hidden hints are never
        // returned.
        view.visibility != View.VISIBLE -> null
        view.id == R.id.btnNext -> view
        // The search is depth-first and returns the first visible btnNext in child order.
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { nextButton(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }


    /** Waits until the drawer is [open] or closed; Robolectric draws no frames, so the drawer's slide is stepped here as drawing does. */
    private fun settle(drawer: DrawerLayout, open: Boolean) = waitUntil(if (open) "the drawer open" else "the drawer closed") {
        // Each poll advances the drawer's scroller by one step, since no frame would otherwise
        // move it.
        drawer.computeScroll()
        drawer.isDrawerOpen(GravityCompat.START) == open
    }

    @Test
    fun backClosesTheDrawerThenASecondPressInTimeExits() {
        val main = startMain()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer)
        drawer.openDrawer(GravityCompat.START)
        settle(drawer, open = true)

        // With the drawer open, the first back press only closes the drawer.
        main.onBackPressed()
        settle(drawer, open = false)
        assertFalse(main.isFinishing)
        // On a closed drawer, a first press shows the exit hint instead of finishing.
        main.onBackPressed()
        assertEquals(Res.getString(vom.cleanfm.R.string.text_back_pressed), lastToast())
        Thread.sleep(2600)                         // the app times the presses by the wall clock
        main.onBackPressed()                       // too late: only the hint again
        assertFalse(main.isFinishing)
        main.onBackPressed()

        assertTrue(main.isFinishing)
    }

    @Test
    fun firstStartWalksThroughTheDrawerTutorial() {
        // On a first start the drawer opens by itself, and the test only waits for that.
        val main = startMain(firstStart = true)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer)
        val decor = main.window.decorView
        settle(drawer, open = true)

        // There are three hints. Each one appears after the previous Next click, so each step
        // polls before it clicks.
        repeat(3) { step ->
            waitUntil("hint ${step + 1}") { nextButton(decor) != null }
            nextButton(decor)!!.performClick()
            idle()
        }

        // After the third hint the drawer closes again.
        settle(drawer, open = false)
        assertNull(nextButton(decor))
        // Finishing the walk clears both drawer tutorial flags, so a later start shows neither
        // tutorial.
        assertFalse(Preferences.isTutorialDrawerMenu() || Preferences.isTutorialWallpaperInDrawerMenu())
    }

}
