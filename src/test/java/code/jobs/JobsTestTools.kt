package code.jobs

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.io.File
import java.util.Calendar
import java.util.TimeZone

/** What the background-job tests share: the app's notification and alarm state, and waiting for its threads. */
object JobsTestTools {

    val app: Application get() = RuntimeEnvironment.getApplication()

    val notificationManager: NotificationManager
        get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    val alarmManager: AlarmManager get() = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun notification(id: Int): Notification? = shadowOf(notificationManager).getNotification(id)

    /** Lets the main looper and the app's background threads (WorkManager, Rx) run until [done] holds, 30 s at most (the host may be busy). */
    fun waitUntil(seconds: Long = 30, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** Lets the app run for [millis] when a test checks that nothing happens. */
    fun runFor(millis: Long) {
        waitUntil(millis / 1000 + 1) { false }
    }

    /** The custom notification's layout as the system shows it. */
    fun customView(notification: Notification): View = notification.contentView.apply(app, FrameLayout(app))

    fun customText(notification: Notification): String =
            customView(notification).findViewById<TextView>(code.R.id.textView).text.toString()

    /** The alarms whose PendingIntent goes to [receiver]. */
    fun alarmsFor(receiver: Class<*>): List<ShadowAlarmManager.ScheduledAlarm> =
            shadowOf(alarmManager).scheduledAlarms.filter {
                it.operation != null && shadowOf(it.operation).savedIntent.component?.className == receiver.name
            }

    fun externalFile(path: String, size: Int): File {
        val file = File(Environment.getExternalStorageDirectory(), path)
        file.parentFile!!.mkdirs()
        file.writeBytes(ByteArray(size))
        return file
    }

    /**
     * Sets the default time zone so that the local time is now between 12:00 and 13:00 (windows "HH:mm"
     * are read in local time), and returns the zone to restore.
     */
    fun atLocalNoon(): TimeZone {
        val old = TimeZone.getDefault()
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        val offset = 12 - utcHour
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)))
        return old
    }
}
