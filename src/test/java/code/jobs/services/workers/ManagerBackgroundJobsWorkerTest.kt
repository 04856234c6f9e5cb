package code.jobs.services.workers

import android.content.Intent
import code.jobs.JobsTestTools.alarmManager
import code.jobs.JobsTestTools.alarmsFor
import code.jobs.JobsTestTools.app
import code.jobs.JobsTestTools.customText
import code.jobs.JobsTestTools.externalFile
import code.jobs.JobsTestTools.notification
import code.jobs.JobsTestTools.runFor
import code.jobs.JobsTestTools.waitUntil
import code.jobs.receivers.AccelerationRamNotificationReceiver
import code.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** The background check: started at boot (and from the splash), it posts the clear-storage or clear-RAM notification and re-arms its alarm. */
@RunWith(RobolectricTestRunner::class)
class ManagerBackgroundJobsWorkerTest {

    private val hour = TimeUnit.HOURS.toMillis(1)

    private fun alarms() = alarmsFor(AccelerationRamNotificationReceiver::class.java)

    /** One run of the worker as its alarm starts it; returns when it has re-armed the alarm. */
    private fun runCheck() {
        alarms().forEach { alarmManager.cancel(it.operation) }
        app.sendBroadcast(Intent(app, AccelerationRamNotificationReceiver::class.java))
        assertTrue(waitUntil { alarms().isNotEmpty() })
    }

    @Test
    fun bootStartsTheCheckThatPostsTheClearStorageNotificationAndReArmsItsAlarm() {
        val now = System.currentTimeMillis()
        Preferences.setLastTimeShowClearStorageNotification(now - 7 * hour)
        Preferences.setLastTimeShowClearRamNotification(now - 6 * hour)
        externalFile("Android/data/com.example.game/cache/junk.bin", 4 * 1024 * 1024)

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))

        assertTrue(waitUntil { notification(7) != null && alarms().isNotEmpty() })
        assertTrue(customText(notification(7)!!).contains("MB"))
        // the next run is one minute after this one
        val next = alarms().single().triggerAtTime - Preferences.getLastTimeRunManagerBackgroundJobsWorker()
        assertEquals(TimeUnit.MINUTES.toMillis(1), next)
    }

    @Test
    fun checksRunOnlyWhenBothNotificationsAreFiveHoursOldAndTheOlderGoesFirst() {
        externalFile("Android/data/com.example.game/cache/junk.bin", 4 * 1024 * 1024)

        // a fresh install starts counting now
        runCheck()
        runFor(300)
        assertNull(notification(7))
        assertEquals(Preferences.getLastTimeRunManagerBackgroundJobsWorker(), Preferences.getLastTimeShowClearStorageNotification())

        // storage shown long ago, RAM within five hours: nothing
        val now = System.currentTimeMillis()
        Preferences.setLastTimeShowClearStorageNotification(now - 9 * hour)
        Preferences.setLastTimeShowClearRamNotification(now - 4 * hour)
        runCheck()
        runFor(300)
        assertNull(notification(7))
        assertNull(notification(6))

        // both old, RAM the older: the RAM check
        Preferences.setLastTimeShowClearRamNotification(now - 10 * hour)
        runCheck()
        assertTrue(waitUntil { notification(6) != null })
        assertNull(notification(7))
        assertNotNull(Preferences.getLastTimeShowClearRamNotification().takeIf { it >= now })
    }
}
