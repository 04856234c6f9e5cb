/*
 * Checks how the splash acts on the configuration it fetches. It saves the update and retention
 * settings and shows the update dialog when the installed version lies in the required range, or
 * when a newer optional version was not offered in the last four hours. Otherwise, or when the
 * configuration cannot be fetched, it starts the main screen. All calls write config.json into one
 * shared folder under a single server. startSplash destroys the previous splash and then waits for
 * either outcome.
 */
package code.ui.splash

import android.app.Activity
import android.content.Intent
import code.R
import code.ui.dialogs.SimpleDialog
import code.ui.main.MainActivity
import code.ui.main.MainScreenHost.click
import code.ui.main.MainScreenHost.configData
import code.ui.main.MainScreenHost.dialog
import code.ui.main.MainScreenHost.startServer
import code.ui.main.MainScreenHost.texts
import code.ui.main.MainScreenHost.waitUntil
import code.utils.Preferences
import code.utils.Res
import code.network.api.RetentionNotification
import code.network.api.Update
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.apiserver.ApiServer
import java.io.File

/** The splash's configuration and update jobs, with the replacement API server (the installed version code is 1). */
@RunWith(RobolectricTestRunner::class)
class SplashUpdateTest {

    private var server: ApiServer? = null
    /**
     * Every splash built is kept here so it can be paused, stopped and destroyed before the next
     * one starts and after the test.
     */
    private val splashes = mutableListOf<ActivityController<SplashActivity>>()

    @After
    fun stopServer() {
        server?.stop()
        splashes.forEach { it.pause().stop().destroy() }
    }

    /**
     * Created on first use, once per test instance, so every serve call rewrites the same folder.
     */
    private val data: File by lazy { configData("{}") }

    /** Serves a configuration with [update] (the app's REST client keeps the first server's address). */
    private fun serve(update: String) {
        File(data, "config.json").writeText("""{"interstitial_ads": 1,
            "retention_notification": {"from_time": "09:00", "to_time": "21:00", "number_day": 2, "text": "Clean me"},
            "update": $update}""")
        // Only the first call starts a server; later calls just rewrite config.json in the folder
        // that server reads.
        if (server == null) server = startServer(data)
    }

    private fun update(version: Int, min: Int, max: Int, type: Int = 0, isApp: Int = 1, url: String = "com.example.cleaner") =
            """{"version": $version, "version_min": $min, "version_max": $max, "url": "$url", "type": $type,
                "text": "", "url_is_app": $isApp, "package": "com.example.cleaner"}"""

    /** Starts the splash and waits until it shows the update dialog or starts the main screen. */
    private fun startSplash(): Pair<SplashActivity, SimpleDialog?> {
        // the earlier splash goes away first, as it does on a device (its dialog detaches)
        splashes.forEach { it.pause().stop().destroy() }
        splashes.clear()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).also { splashes += it }.setup().get()
        // Either a dialog with a view or a queued activity start ends the wait; peek leaves the
        // intent for startsMain to take.
        waitUntil("the update dialog or the main screen") {
            dialog<SimpleDialog>(splash)?.view != null || shadowOf(splash).peekNextStartedActivity() != null
        }
        return splash to dialog<SimpleDialog>(splash)
    }

    /**
     * nextStartedActivity removes the intent from the queue, so each splash's start is checked
     * once.
     */
    private fun startsMain(splash: SplashActivity) =
            assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)

    @Test
    fun aServerErrorOrNoServerGoesOnToTheMainScreen() {
        val broken = configData("{}")
        // Without config.json the server cannot answer with a configuration; the second splash
        // below runs with no server at all.
        File(broken, "config.json").delete()
        server = startServer(broken)
        startsMain(startSplash().first)

        server!!.stop()
        startsMain(startSplash().first)
    }


    @Test
    fun configurationIsSavedAndAnUpdateInRangeOpensTheStore() {
        serve(update(version = 3, min = 1, max = 2))

        val (splash, asked) = startSplash()

        // The update is stored with the same values, in the order the JSON lists them.
        assertEquals(Update(3, 1, 2, "com.example.cleaner", 0, "", 1, "com.example.cleaner"), Preferences.getUpdate())
        assertEquals(RetentionNotification("09:00", "21:00", 2, "Clean me"), Preferences.getRetentionNotification())
        assertTrue(texts(asked!!.view!!).contains(Res.getString(R.string.text_message_not_important_update_dialog)))
        click(asked.view!!, R.id.btnOk)
        // Installed version 1 lies in [1, 2], and the url is an app package, so OK opens the
        // market link built from it.
        assertEquals("market://details?id=com.example.cleaner", shadowOf(splash).nextStartedActivity.dataString)
    }

    @Test
    fun aRequiredUpdateOpensItsPageInTheBrowserOrClosesTheApp() {
        serve(update(version = 3, min = 0, max = 1, type = 1, isApp = 0, url = "https://example.com/cleaner"))

        val (splash, asked) = startSplash()
        assertTrue(texts(asked!!.view!!).contains(Res.getString(R.string.text_message_important_update_dialog)))
        click(asked.view!!, R.id.btnOk)
        val page = shadowOf(splash).nextStartedActivity
        // With isApp 0 the url is opened as a web page through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW to "https://example.com/cleaner", page.action to page.dataString)

        // back from the browser, still in range: asked again; "close" closes the app
        shadowOf(splash).receiveResult(page, Activity.RESULT_CANCELED, null)
        waitUntil("the update dialog again") { dialog<SimpleDialog>(splash)?.view != null }
        click(dialog<SimpleDialog>(splash)!!.view!!, R.id.btnSecond)
        // btnSecond finishes the splash without starting any other screen.
        assertTrue(splash.isFinishing)
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    /** Installed version 1: inside [min, max] always asks; below the newest only every 4 hours; else goes on. */
    @Test
    fun updateRange() {
        // Version 1 lies in [1, 1], so the dialog shows even right after a check.
        serve(update(version = 1, min = 1, max = 1, type = 0))
        Preferences.setLastCheckUpdate(System.currentTimeMillis())
        assertTrue(startSplash().second != null)

        serve(update(version = 2, min = 0, max = -1))
        // 14,500,000 ms is four hours (14,400,000 ms) plus 100 seconds, just past the gap, so the
        // optional offer shows; that offer resets the last check, so the next splash goes on.
        Preferences.setLastCheckUpdate(System.currentTimeMillis() - 14_500_000L)
        assertTrue(startSplash().second != null)   // optional, and remembered
        startsMain(startSplash().first)            // asked less than 4 hours ago

        serve(update(version = 1, min = 2, max = 5))
        // With the last check at 0, the four-hour gap cannot be what stops the dialog.
        Preferences.setLastCheckUpdate(0)
        startsMain(startSplash().first)            // not newer and out of range
    }

}
