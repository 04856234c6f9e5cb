/*
 * Runs one full start/stop cycle of the local web server from the activity's button under
 * Robolectric. A click only records a service intent, so the test builds WebServerService itself
 * from that intent and runs its start command. It then checks the foreground notification, the
 * shown link, the revealed label, the button caption and a real HTTP request. A second click
 * records the stop intent, which goes to the same controller. The static isRunning flag is state
 * shared by the service, the assertions and tearDown.
 */
package code.ui.main_section_manager.filesTransferOnPC

import android.app.Notification
import android.view.View
import android.widget.Button
import android.widget.TextView
import code.jobs.services.WebServerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import vom.cleanfm.R
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class FilesPCActivityTest {

    /**
     * Kept in a field so tearDown can reach a service that an assertion failure left running.
     */
    private var service: ServiceController<WebServerService>? = null

    @After
    fun tearDown() {
        // Guarded by isRunning because the cycle itself destroys the service after the stop step;
        // the safe call covers a failure before the controller was built.
        if (WebServerService.isRunning()) service?.destroy()
    }

    /**
     * Yields only the status code; a refused connection is thrown instead, and the last assertion
     * relies on that exception.
     */
    private fun get(url: String) = (URL(url).openConnection() as HttpURLConnection).responseCode

    @Test
    fun buttonStartsTheServerServiceShowsItsAddressThenStopsIt() {
        val application = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(FilesPCActivity::class.java).setup().get()
        val button = activity.findViewById<Button>(R.id.btnStartStop)

        button.performClick()
        // Robolectric records started services rather than running them, so the intent is read
        // back here.
        val start = shadowOf(application).nextStartedService
        assertEquals(WebServerService::class.java.name, start.component!!.className)
        service = Robolectric.buildService(WebServerService::class.java, start).create().startCommand(0, 1)
        assertTrue(WebServerService.isRunning())
        val notification = shadowOf(service!!.get()).lastForegroundNotification
        assertEquals("http://127.0.0.1:7777", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("http://127.0.0.1:7777", activity.findViewById<TextView>(R.id.tvLink).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llLabelAfterStart).visibility)
        assertEquals(activity.getString(R.string.text_btn_stop_server), button.text.toString())
        assertEquals(200, get("http://127.0.0.1:7777/"))

        button.performClick()
        val stop = shadowOf(application).nextStartedService
        // The stop intent is delivered as a second command with start id 2, after id 1 from the
        // first.
        service!!.withIntent(stop).startCommand(0, 2)
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        assertTrue(shadowOf(service!!.get()).isForegroundStopped)
        service!!.destroy()
        assertFalse(WebServerService.isRunning())
        assertEquals(activity.getString(R.string.text_btn_start_server), button.text.toString())
        // After destroy nothing listens on the address any more, so the connection itself must
        // fail.
        assertTrue(runCatching { get("http://127.0.0.1:7777/") }.exceptionOrNull() is ConnectException)
    }
}
