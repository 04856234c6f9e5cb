/*
 * Pushes arrive through a service built by Robolectric, and the tests then read the badge count in
 * Preferences and the posted notifications. One test sends every notification's delete intent and
 * expects the count back at zero. The other fires the settings action of an update notification
 * and expects ContainerActivity to open on NotificationsFragment and that notification to be
 * cancelled.
 */
package code.jobs.receivers

import android.os.Looper
import code.jobs.JobsTestTools.app
import code.jobs.JobsTestTools.notification
import code.jobs.JobsTestTools.notificationManager
import code.jobs.services.MyFirebaseMessagingService
import code.ui.container_activity.ContainerActivity
import code.ui.main_section_setting.notifications.NotificationsFragment
import code.utils.Preferences
import code.utils.managers.ManagerNotifications
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Badges and dismissal: posting raises the launcher badge, swiping a notification away lowers it; "settings" opens the notification settings. */
@RunWith(RobolectricTestRunner::class)
class NotificationDismissNotificationReceiverTest {

    /**
     * Each push gets a fresh service, and its data map carries the kind in "type" and a JSON
     * payload in "content". Idling afterwards lets anything posted to the main looper run before
     * the test looks.
     */
    private fun push(type: String, content: String) {
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
                .onMessageReceived(RemoteMessage(mapOf("type" to type, "content" to content)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun postingRaisesTheBadgeAndEachDismissalLowersIt() {
        push("general", """{"title":"One","message":"m"}""")
        push("ads", """{"title":"Two","message":"m","url":"https://example.com"}""")
        // One per posted notification, whatever its kind.
        assertEquals(2, Preferences.badgeCount)

        // the user swipes both away
        shadowOf(notificationManager).allNotifications.forEach { it.deleteIntent.send() }
        // Lets the dismissal receivers run before the count is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, Preferences.badgeCount)
    }

    @Test
    fun settingsButtonOpensTheNotificationSettingsOfItsNotification() {
        push("update", """{"title":"Newer","message":"m","version_code":2}""")
        // a later notification of another kind
        ManagerNotifications.showClearStorageNotification(app, arrayListOf(), "3 MB")

        // Notification 1 is the update one, and it has exactly one action. Firing it must target
        // that notification, though another was posted after it.
        notification(1)!!.actions.single().actionIntent.send()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ContainerActivity::class.java.name, started.component!!.className)
        // The extra carries 1, the same number as the notification's id.
        assertEquals(1, started.getIntExtra("TYPE_NOTIFICATION", -1))

        // Starting ContainerActivity from the captured intent shows which screen the extra
        // selects.
        val activity = Robolectric.buildActivity(ContainerActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(code.R.id.container) is NotificationsFragment)
        // the notification it came from is gone
        assertNull(notification(1))
    }
}
