/*
 * Drives the settings section end to end under Robolectric. Each test opens MainActivity through
 * the MainScreenHost helpers, finds the one SectionSettingFragment view and clicks a row. It then
 * checks what followed: a started activity, a stored preference, a posted notification or a
 * clipboard entry. Rows that open a screen go through openRow, which clicks and then takes the
 * activity that the click started. The notification tests share state through Preferences, so a
 * switch flipped on screen is checked twice: by reopening the screen and by posting notifications
 * through ManagerNotifications.
 */
package code.ui.main_section_setting

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.webkit.WebView
import android.widget.RadioButton
import code.data.adapters.itemsection.ItemSectionInfo
import code.network.api.RetentionNotification
import code.ui.container_activity.ContainerActivity
import code.ui.main.MainActivity
import code.ui.main.MainScreenHost.click
import code.ui.main.MainScreenHost.idle
import code.ui.main.MainScreenHost.launchStarted
import code.ui.main.MainScreenHost.lastToast
import code.ui.main.MainScreenHost.startMain
import code.ui.main_section_setting._self.SectionSettingFragment
import code.ui.main_section_setting.general.GeneralFragment
import code.ui.main_section_wallpaper._self.SectionWallpaperFragment
import code.ui.webbrowser.WebBrowserActivity
import code.utils.Preferences
import code.utils.managers.ManagerNotifications
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import code.R

/** The settings section's jobs, from the main screen opened on Settings. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Paired with rows by position: clicking rows[i] is expected to flip switches[i], and both
     * lists are walked in full, so a new setting goes into both lists at the same place.
     */
    private val switches = listOf(R.id.scNewUpdate, R.id.scRetention, R.id.scClearRam, R.id.scClearStorage,
            R.id.scRemoveApkAfterInstall, R.id.scClearTrashAfterUninstallApp)
    private val rows = listOf(R.id.rlNewUpdateNotificationSetting, R.id.rlRetentionNotificationSetting,
            R.id.rlAccelerationRamNotificationSetting, R.id.rlClearStorageNotificationSetting,
            R.id.rlRemoveApkAfterInstallNotificationSetting, R.id.rlClearTrashAfterUninstallAppNotificationSetting)

    /**
     * single() throws unless exactly one SectionSettingFragment is attached, and view!! throws
     * before its view exists, so callers need a started main screen.
     */
    private fun settings(main: MainActivity): View =
            main.supportFragmentManager.fragments.filterIsInstance<SectionSettingFragment>().single().view!!

    /**
     * The declared return type fixes which activity launchStarted hands back; the click must have
     * started an activity for there to be one to take.
     */
    private fun openRow(main: MainActivity, row: Int): ContainerActivity {
        click(settings(main), row)
        return launchStarted(main)
    }

    /**
     * A RecyclerView makes no item views until it is measured and laid out; an exact 1080 by 1920
     * area lets findViewHolderForAdapterPosition return a holder instead of null.
     */
    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    @Test
    fun generalSettingsChoiceIsTheSectionTheNextStartOpens() {
        val main = startMain(4)
        val general = openRow(main, R.id.rlGeneralSetting).supportFragmentManager.fragments.filterIsInstance<GeneralFragment>().single()
        val list = general.view!!.findViewById<RecyclerView>(R.id.list)
        layout(list)
        val adapter = general.adapter!!
        // Picks the one position whose section type is 2, the value read back below as the default
        // section; single() fails the test if no row or several rows match, and rows that are not
        // ItemSectionInfo never match.
        val wallpapers = (0 until adapter.itemCount).single { (adapter.getItem(it) as? ItemSectionInfo)?.model?.type == 2 }

        list.findViewHolderForAdapterPosition(wallpapers)!!.itemView.performClick()
        // idle runs the main looper's posted work, and the list is laid out again so the holder
        // read next shows the rebound radio button.
        idle()
        layout(list)

        assertEquals(2, Preferences.getDefaultSection())
        assertTrue(list.findViewHolderForAdapterPosition(wallpapers)!!.itemView.findViewById<RadioButton>(R.id.rbSectionChecked).isChecked)
        // Built with an empty Intent, so the section the new screen shows can come only from the
        // stored default.
        val next = startMainAsIs()
        assertTrue(next.supportFragmentManager.findFragmentById(R.id.mainContainer) is SectionWallpaperFragment)
    }

    private fun startMainAsIs(): MainActivity =
            org.robolectric.Robolectric.buildActivity(MainActivity::class.java, Intent()).setup().get().also { idle() }

    @Test
    fun notificationSwitchesAreKeptAndTurnTheirNotificationsOff() {
        val main = startMain(4)
        // Every switch starts checked, so one click on each row should turn all six off.
        var screen = openRow(main, R.id.rlNotificationSetting).window.decorView
        switches.forEach { assertTrue(screen.findViewById<SwitchCompat>(it).isChecked) }

        rows.forEach { click(screen, it) }

        // A second launch gives a fresh activity, so unchecked switches here come from what was
        // stored, not from the first screen's views.
        screen = openRow(main, R.id.rlNotificationSetting).window.decorView
        switches.forEach { assertFalse(screen.findViewById<SwitchCompat>(it).isChecked) }
        assertFalse(Preferences.isNewUpdateNotificationEnabled() || Preferences.isRetentionNotificationEnabled()
                || Preferences.isClearRamNotificationEnabled() || Preferences.isClearStorageNotificationEnabled()
                || Preferences.isRemoveApkNotificationEnabled() || Preferences.isClearTrashNotificationEnabled())
        // With every flag off, posting the three cleaner notifications must leave the notification
        // manager empty.
        postCleanerNotifications()
        assertEquals(0, shadowOf(notificationManager()).allNotifications.size)
    }

    @Test
    fun eachSwitchTurnsItsOwnNotificationOn() {
        // Only the retention and storage flags change; the RAM flag keeps its default, which the
        // check on id 6 expects to be on.
        Preferences.setRetentionNotificationEnabled(false)
        Preferences.setClearStorageNotificationEnabled(false)
        postCleanerNotifications()
        // the RAM notification (id 6) only: retention (4) and storage (7) are off
        assertNotNull(shadowOf(notificationManager()).getNotification(6))
        assertNull(shadowOf(notificationManager()).getNotification(4))
        assertNull(shadowOf(notificationManager()).getNotification(7))

        Preferences.setRetentionNotificationEnabled(true)
        Preferences.setClearRamNotificationEnabled(false)
        // Clears the first round; without this, the RAM notification posted earlier would still be
        // found and the null check on id 6 would fail.
        notificationManager().cancelAll()
        postCleanerNotifications()
        assertNotNull(shadowOf(notificationManager()).getNotification(4))
        assertNull(shadowOf(notificationManager()).getNotification(6))
    }

    private fun notificationManager() = app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager

    /** What the retention worker and the background checks post. */
    private fun postCleanerNotifications() {
        ManagerNotifications.showRetentionNotification(app, RetentionNotification("10:00", "20:00", 3, "Clean now"), ArrayList())
        ManagerNotifications.showClearRamNotification(app, ArrayList(), 70)
        ManagerNotifications.showClearStorageNotification(app, ArrayList(), "5 MB")
        idle()
    }

    @Test
    fun contactUsOpensTheMailAppToTheAppsAddress() {
        // Registers an activity that accepts SENDTO with the mailto scheme, so the package manager
        // can resolve the mail intent that the row builds.
        val mail = ComponentName("com.mail", "com.mail.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        shadowOf(app.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        val main = startMain(4)

        click(settings(main), R.id.rlContactUsSetting)

        // The started intent is read from the shadow and never launched, so only its action, data
        // and recipients are checked.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto:", intent.dataString)
        assertEquals(listOf("example-app@mail.example"), intent.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun termsOpenInTheBrowserScreenWhichShowsTheErrorStateWhenTheLoadFails() {
        val main = startMain(4)
        click(settings(main), R.id.rlTermsSetting)
        val browser: WebBrowserActivity = launchStarted(main)
        val webView = browser.findViewById<WebView>(R.id.webView)
        // Robolectric's WebView loads nothing, so the page lifecycle is driven below through the
        // client the screen set; until then the loading layout is the visible one.
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("https://firebasestorage.googleapis.com/"))
        assertEquals(View.VISIBLE, browser.findViewById<View>(R.id.swipeRefreshLayoutLoading).visibility)

        // A finished page swaps the loading layout for the content layout.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, browser.findViewById<View>(R.id.swipeRefreshLayoutDate).visibility)

        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(webView).lastLoadedUrl)
        idle()
        assertEquals(View.VISIBLE, browser.findViewById<View>(R.id.swipeRefreshLayoutEmpty).visibility)
        assertEquals(View.GONE, browser.findViewById<View>(R.id.swipeRefreshLayoutDate).visibility)
        assertTrue(lastToast()!!.contains("net::ERR_NAME_NOT_RESOLVED"))
    }

    @Test
    fun tappingTheVersionCopiesItToTheClipboard() {
        val main = startMain(4)
        val version = settings(main).findViewById<android.widget.TextView>(R.id.tvVersionSettings)
        // The shown text contains the version number, and the clipboard must then hold that whole
        // text, not just the number.
        assertTrue(version.text.contains("1.0"))

        click(settings(main), R.id.tvVersionSettings)

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(version.text.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
