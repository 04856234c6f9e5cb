/*
 * Sends data messages to the push service under Robolectric and checks what reaches the shadow
 * notification and alarm managers. Each message is a type plus a JSON content string. Plain
 * messages show at once. Messages with a time window arm an alarm for
 * NotificationDistributionLoadReceiver, and the notification appears only when that alarm is
 * fired. Update and ads messages are filtered by the installed version code and the installed
 * packages. The delivery-time rule is checked by calling calculateNotificationTime directly.
 */
package code.jobs.services

import android.app.Notification
import android.content.pm.PackageInfo
import android.os.Looper
import code.jobs.JobsTestTools.alarmManager
import code.jobs.JobsTestTools.alarmsFor
import code.jobs.JobsTestTools.app
import code.jobs.JobsTestTools.atLocalNoon
import code.jobs.JobsTestTools.notification
import code.jobs.JobsTestTools.notificationManager
import code.jobs.receivers.NotificationDistributionLoadReceiver
import code.network.api.NotificationResponse
import code.utils.managers.ManagerNotifications
import code.utils.tools.Tools
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** Push messages: the FCM service gets a data message and the matching notification shows, now or when its alarm fires. */
@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    /**
     * The zone kept here is restored after each test. The time expectations assume the local time
     * lies between 10:00 and 14:00: the 08:00 window counts as passed, 10:00–14:00 as current and
     * 18:00 as later today.
     */
    private val zone: TimeZone = atLocalNoon()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * The service is built and created, then onMessageReceived is called directly with a
     * RemoteMessage whose data map holds the two keys, as a real push would carry them.
     */
    private fun push(type: String, content: String) {
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
                .onMessageReceived(RemoteMessage(mapOf("type" to type, "content" to content)))
        // Runs whatever the service posted to the main looper, so the notification or alarm exists
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null-safe all the way, so a missing notification gives a null title rather than a crash.
     */
    private fun title(notification: Notification?) = notification?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    /**
     * Computes the time of day with the app's own Tools.getToday, so expected instants match the
     * code under test.
     */
    private fun today(time: String) = Tools.getToday(app, Calendar.getInstance(), time).timeInMillis

    @Test
    fun generalMessageShowsItsNotificationAtOnce() {
        push("general", """{"title":"Weekend","message":"Free some space"}""")

        // single() fails on zero as well as on several notifications.
        val shown = shadowOf(notificationManager).allNotifications.single()
        assertEquals("Weekend", title(shown))
        assertEquals("Free some space", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun messageWithTimeWindowShowsWhenItsAlarmFires() {
        push("general", """{"title":"Evening","message":"m","time_from":"18:00","time_to":"19:00"}""")

        assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())
        // Exactly one alarm is expected. With no random_range it triggers at the window's start.
        val alarm = alarmsFor(NotificationDistributionLoadReceiver::class.java).single()
        assertEquals(today("18:00"), alarm.triggerAtTime)

        // fireAlarm sends the alarm's PendingIntent; the looper idle lets the receiver post the
        // notification.
        shadowOf(alarmManager).fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Evening", title(shadowOf(notificationManager).allNotifications.single()))
    }

    @Test
    fun updateIsShownOnlyForANewerVersion() {
        // the installed versionCode is 1 (manifest)
        push("update", """{"title":"Same","message":"m","version_code":1}""")
        // The version code equals the installed one, so no notification 1 appears; only a higher
        // code shows it.
        assertNull(notification(1))

        push("update", """{"title":"Newer","message":"m","version_code":2}""")
        assertEquals("Newer", title(notification(1)))
    }

    /**
     * Cancels all notifications first so an earlier call's result can't count. Each rule is
     * "package:code", joined by "|".
     */
    private fun adsShown(rule: String): Boolean {
        notificationManager.cancelAll()
        push("ads", """{"title":"Offer","message":"m","is_app":1,"url":"com.example.offer","rule":"$rule"}""")
        return notification(2) != null
    }

    @Test
    fun adsRulesFilterByInstalledApps() {
        // 1 = the app must be installed, 2 = must not be, 3 = at least one of them must be
        assertFalse(adsShown("com.example.a:1"))
        assertTrue(adsShown("com.example.a:2"))
        // Neither package is installed yet, so the "at least one" rule fails.
        assertFalse(adsShown("com.example.a:3|com.example.b:3"))

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.b" })

        assertTrue(adsShown("com.example.b:1"))
        assertFalse(adsShown("com.example.b:2"))
        assertTrue(adsShown("com.example.a:3|com.example.b:3"))
        // b is installed but a is not, so a rule needing both to be installed hides the ad.
        assertFalse(adsShown("com.example.b:1|com.example.a:1"))
    }

    @Test
    fun deliveryTimeFollowsTheWindowAndRandomRange() {
        // Parses the JSON with Gson into a NotificationResponse, the same type the service
        // receives.
        fun time(json: String) =
                ManagerNotifications.calculateNotificationTime(app, Gson().fromJson(json, NotificationResponse::class.java))
        val day = TimeUnit.DAYS.toMillis(1)
        val halfHour = TimeUnit.MINUTES.toMillis(30)

        // no window, no range: at once
        assertEquals(0L, time("{}"))
        // a window later today starts at its beginning, spread by the range
        assertTrue(time("""{"time_from":"18:00","time_to":"19:00","random_range":600000}""") in today("18:00") until today("18:00") + 600000)
        // a window already passed moves to tomorrow
        assertEquals(today("08:00") + day, time("""{"time_from":"08:00","time_to":"09:00"}"""))
        // a range wider than the window spreads over the first half hour
        assertTrue(time("""{"time_from":"08:00","time_to":"08:10","random_range":3600000}""") in today("08:00") + day until today("08:00") + day + halfHour)
        // inside the window: from now, never past its end
        val now = System.currentTimeMillis()
        // The lower bound allows one second of slack below the moment read. The upper bound is now
        // plus the 10-minute range, well before the 14:00 end.
        assertTrue(time("""{"time_from":"10:00","time_to":"14:00","random_range":600000}""") in now - 1000 until now + 600000)
    }
}
