/*
 * Serves a retention configuration from a local ApiServer over a temporary folder, runs
 * RetentionNotificationWorker.start, and checks notification 4 and the alarm for
 * RetentionNotificationReceiver. Before each test the last time in the app is set four days back.
 * A day count of 3 is therefore passed and 5 is not. The window decides whether the notification
 * shows now or only the next alarm is set. serve rewrites config.json between runs, so each run
 * sees the latest answer.
 */
package code.jobs.services.workers

import android.app.Notification
import code.jobs.JobsTestTools.alarmManager
import code.jobs.JobsTestTools.alarmsFor
import code.jobs.JobsTestTools.app
import code.jobs.JobsTestTools.atLocalNoon
import code.jobs.JobsTestTools.externalFile
import code.jobs.JobsTestTools.notification
import code.jobs.JobsTestTools.runFor
import code.jobs.JobsTestTools.waitUntil
import code.jobs.receivers.RetentionNotificationReceiver
import code.utils.Preferences
import code.utils.tools.Tools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.apiserver.ApiServer
import java.io.File
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** Retention: the worker fetches its window and day count from the API and, inside them, posts the notification. */
@RunWith(RobolectricTestRunner::class)
class RetentionNotificationWorkerTest {

    /**
     * Its root is the server's data directory, where config.json is rewritten.
     */
    @get:Rule
    val data = TemporaryFolder()

    /**
     * Restored in stop.
     */
    private val zone: TimeZone = atLocalNoon()
    private lateinit var server: ApiServer
    private val day = TimeUnit.DAYS.toMillis(1)

    /** What the API answers for app-configuration/retention_notif. */
    private fun serve(from: String, to: String, days: Int, text: String) =
            File(data.root, "config.json").writeText(
                    """{"retention_notification":{"from_time":"$from","to_time":"$to","number_day":$days,"text":"$text"}}""")

    @Before
    fun startServer() {
        // Written before the server starts, so the first request already has a configuration.
        serve("10:00", "14:00", 3, "Come back")
        // Port 0 lets the server take a free port; the property below points the app at it.
        server = ApiServer.start(data.root, 0)
        System.setProperty("api.base.url", server.baseUrl)
        Preferences.setLastTimeInApp(System.currentTimeMillis() - 4 * day)
    }

    @After
    fun stop() {
        server.stop()
        TimeZone.setDefault(zone)
    }

    private fun alarms() = alarmsFor(RetentionNotificationReceiver::class.java)

    private fun today(time: String) = Tools.getToday(app, Calendar.getInstance(), time).timeInMillis

    /** One run as the app starts it; returns when the worker has set its next alarm. */
    private fun runRetention() {
        // Old alarms are cancelled so the wait below sees only the alarm this run sets.
        alarms().forEach { alarmManager.cancel(it.operation) }
        RetentionNotificationWorker.start()
        assertTrue(waitUntil { alarms().isNotEmpty() })
    }

    @Test
    fun insideTheWindowAfterTheDayCountTheNotificationShowsAndTomorrowIsArmed() {
        externalFile("Android/data/com.example.game/cache/junk.bin", 2 * 1024 * 1024)

        runRetention()

        assertTrue(waitUntil { notification(4) != null })
        assertTrue(notification(4)!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Found"))
        // Shown today, so the next alarm falls inside tomorrow's 10:00–14:00 window.
        assertTrue(alarms().single().triggerAtTime in today("10:00") + day until today("14:00") + day)
    }

    @Test
    fun beforeTheWindowOrTooSoonOnlyTheAlarmIsSet() {
        // The 13:00 window has not begun yet, so the alarm is set for it today.
        serve("13:00", "14:00", 3, "Come back")
        runRetention()
        assertTrue(alarms().single().triggerAtTime in today("13:00") until today("14:00"))

        // Five days exceed the four since the last visit, so nothing shows and tomorrow's window
        // is armed.
        serve("10:00", "14:00", 5, "Come back")
        runRetention()
        assertTrue(alarms().single().triggerAtTime in today("10:00") + day until today("14:00") + day)

        // Waits long enough for a wrongly posted notification to appear.
        runFor(300)
        assertNull(notification(4))
    }

    @Test
    fun withoutTextThePendingAlarmIsCancelled() {
        serve("13:00", "14:00", 3, "Come back")
        runRetention()

        // An empty text makes the worker cancel its alarm instead of re-arming it.
        serve("13:00", "14:00", 3, "")
        RetentionNotificationWorker.start()

        assertTrue(waitUntil { alarms().isEmpty() })
        assertEquals(0, alarms().size)
    }
}
