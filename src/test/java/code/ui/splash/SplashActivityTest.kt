/*
 * Runs the splash screen against a local API server that serves a given configuration. The test
 * checks that the splash stores the retention notification and starts the main screen, and that
 * the main screen then shows its update item. The server address reaches the app through the
 * api.base.url system property, which serve sets and stopServer clears after each test.
 */
package code.ui.splash

import android.view.View
import code.AppStart
import code.network.api.RetentionNotification
import code.ui.main.MainActivity
import code.utils.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.apiserver.ApiServer
import vom.cleanfm.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @get:Rule
    val folder = TemporaryFolder()

    private var server: ApiServer? = null

    @After
    fun stopServer() {
        server?.stop()
        // Cleared so a later test in the same JVM does not pick up this stopped server's address.
        System.clearProperty("api.base.url")
    }

    /** The API server over a data folder holding [config] as its configuration. */
    private fun serve(config: String) {
        // The folder lives under the rule's temporary folder, which the rule removes after the
        // test.
        val data = folder.newFolder("api")
        File(data, "config.json").writeText(config)
        // Port 0 is passed, so the address is read back from the started server before being
        // published.
        server = ApiServer.start(data, 0).also { System.setProperty("api.base.url", it.baseUrl) }
    }

    @Test
    fun fetchesTheConfigurationThenOpensTheMainScreenWithIt() {
        serve("""{"interstitial_ads": 1,
            "retention_notification": {"from_time": "09:00", "to_time": "21:00", "number_day": 5, "text": "Time to clean"},
            "update": {"version": 2, "version_min": 0, "version_max": -1, "url": "vom.cleanfm", "type": 0, "url_is_app": 1, "package": "vom.cleanfm"}}""")
        // the optional update (installed version 1 < 2) was offered a moment ago, so the splash goes on
        Preferences.setLastCheckUpdate(System.currentTimeMillis())

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = AppStart.waitForStartedActivity(splash)

        assertEquals(MainActivity::class.java.name, next?.component?.className)
        assertEquals(RetentionNotification("09:00", "21:00", 5, "Time to clean"), Preferences.getRetentionNotification())
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // The stored update offers version 2 above the installed 1, so the main screen keeps its
        // update item visible.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rlItemUpdateNav).visibility)
    }
}
