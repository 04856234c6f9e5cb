package code.ui.splash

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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.apiserver.ApiServer
import java.io.File

/** The splash's configuration and update jobs, with the replacement API server (the installed version code is 1). */
@RunWith(RobolectricTestRunner::class)
class SplashUpdateTest {

    private var server: ApiServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    private val data: File by lazy { configData("{}") }

    /** Serves a configuration with [update] (the app's REST client keeps the first server's address). */
    private fun serve(update: String) {
        File(data, "config.json").writeText("""{"interstitial_ads": 1,
            "retention_notification": {"from_time": "09:00", "to_time": "21:00", "number_day": 2, "text": "Clean me"},
            "update": $update}""")
        if (server == null) server = startServer(data)
    }

    private fun update(version: Int, min: Int, max: Int, type: Int = 0, isApp: Int = 1, url: String = "com.example.cleaner") =
            """{"version": $version, "version_min": $min, "version_max": $max, "url": "$url", "type": $type,
                "text": "", "url_is_app": $isApp, "package": "com.example.cleaner"}"""

    /** Starts the splash and waits until it shows the update dialog or starts the main screen. */
    private fun startSplash(): Pair<SplashActivity, SimpleDialog?> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil("the update dialog or the main screen") {
            dialog<SimpleDialog>(splash)?.view != null || shadowOf(splash).peekNextStartedActivity() != null
        }
        return splash to dialog<SimpleDialog>(splash)
    }

    private fun startsMain(splash: SplashActivity) =
            assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)

    @Test
    fun aServerErrorOrNoServerGoesOnToTheMainScreen() {
        val broken = configData("{}")
        File(broken, "config.json").delete()
        server = startServer(broken)
        startsMain(startSplash().first)

        server!!.stop()
        startsMain(startSplash().first)
    }

}
