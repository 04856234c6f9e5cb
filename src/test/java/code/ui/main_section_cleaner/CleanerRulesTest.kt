/*
 * Checks how the cleaner section branches on usage access and on storage permission, and that the
 * memory detail screen sums and deletes only the caches still selected. Each test builds its input
 * through CleanerHost (prepared preferences, 4 GB of RAM with 1 GB free, one installed app) and
 * starts MainActivity. It then answers dialogs and permission requests by hand, because
 * Robolectric only records a permission request and the test must deliver the result through
 * onRequestPermissionsResult. Results are polled with waitFor while the app's background work runs
 * on real threads.
 */
package code.ui.main_section_cleaner

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import code.data.ProcessInfo
import code.ui.main_section_cleaner.CleanerHost.currentTab
import code.ui.main_section_cleaner.CleanerHost.junk
import code.ui.main_section_cleaner.CleanerHost.selectTab
import code.ui.main_section_cleaner.CleanerHost.simpleDialog
import code.ui.main_section_cleaner.CleanerHost.text
import code.ui.main_section_cleaner.CleanerHost.visible
import code.ui.main_section_cleaner.CleanerHost.waitFor
import code.ui.main_section_cleaner.CleanerHost.waitUntil
import code.ui.main_section_cleaner.memory_detail.CleanerMemoryDetailActivity
import code.utils.Preferences
import code.utils.Res
import code.utils.tools.StorageTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vom.cleanfm.R

/** The permission branches and the size sums the cleaner screens rest on. */
@RunWith(RobolectricTestRunner::class)
class CleanerRulesTest {

    @Before
    fun setUp() {
        // The default prepare marks all tutorials done, so no overlay covers the dialogs these
        // tests look for.
        CleanerHost.prepare()
        CleanerHost.setRam(4_000_000_000, 1_000_000_000)
        CleanerHost.installApp("com.example.game", "Game")
    }

    @Test
    fun accelerationAsksForUsageAccessAndScansTheInstalledAppsWhenRefused() {
        // Refusing usage access is what makes the acceleration tab ask for it on start.
        CleanerHost.usageAccess(false)
        val main = CleanerHost.startMain()
        // The dialog opens after start, so it is polled for rather than read once.
        val dialog = waitFor("the usage access dialog") { simpleDialog(main) }
        val dialogView = dialog.dialog.window!!.decorView
        assertEquals(Res.getString2(R.string.text_title_access_to_appusage), text(dialogView, R.id.tvHeader))

        // The second button turns down the request, yet the tab still scans, using the installed
        // apps list.
        dialogView.findViewById<View>(R.id.btnSecond).performClick()
        val tab = currentTab(main) as code.ui.main_section_cleaner.acceleration.CleanerAccelerationFragment
        waitUntil("the scan result") { visible(tab.view!!, R.id.btnClean) }
        // Without usage stats, the installed game is still listed and marked to be shown.
        assertTrue(tab.cleanerPresenter.getRunningProcesses()!!.single { it.appPackage == "com.example.game" }.needShow)
    }

    @Test
    fun accelerationScansWhenTheUsageAccessSettingsCannotOpen() {
        CleanerHost.usageAccess(false)
        // With checkActivities on, Robolectric throws for any intent that no registered activity
        // resolves, so the usage access settings screen cannot open.
        shadowOf(CleanerHost.app).checkActivities(true)
        val main = CleanerHost.startMain()
        val dialog = waitFor("the usage access dialog") { simpleDialog(main) }

        // Even though OK fails to open settings, the tab goes on to its scan.
        dialog.dialog.window!!.decorView.findViewById<View>(R.id.btnOk).performClick()
        val tab = currentTab(main) as code.ui.main_section_cleaner.acceleration.CleanerAccelerationFragment
        waitUntil("the scan result") { visible(tab.view!!, R.id.btnClean) }
    }

    @Test
    fun memoryTabWithoutStorageRequestsItThenSendsARepeatedRefusalToSettings() {
        val main = CleanerHost.startMain()
        // setUp grants no storage, so opening the memory tab (index 1) triggers a request.
        var root = selectTab(main, 1).view!!
        var request = waitFor("the permission request") { shadowOf(main).lastRequestedPermission }
        assertTrue(request.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // One result is passed per requested permission, and both are refusals.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals(Res.getString2(R.string.text_permission_not_granted), text(root, R.id.tvProgressText))
        assertEquals(Res.getString2(R.string.text_permission_not_granted), ShadowToast.getTextOfLatestToast())

        // This flag marks an earlier refusal, which turns the next refusal into a prompt to open
        // settings.
        Preferences.setPermissionDenied(true)
        // Leaving tab 1 and coming back is what makes the tab request again.
        selectTab(main, 0)
        root = selectTab(main, 1).view!!
        // The identity check waits for a new request object, not the one already answered.
        request = waitFor("the second request") { shadowOf(main).lastRequestedPermission.takeIf { it !== request } }
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        val dialogView = waitFor("the settings dialog") { simpleDialog(main) }.dialog.window!!.decorView
        assertEquals(Res.getString2(R.string.text_get_permissions_settings_dialog_message), text(dialogView, R.id.tvContent))
        dialogView.findViewById<View>(R.id.btnOk).performClick()
        // The settings screen is opened for a result, so it can report back when the user returns.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun memoryTabExplainsBeforeAskingAndScansOnceGranted() {
        // Asking for a rationale makes the tab explain itself in a dialog before it requests
        // anything.
        shadowOf(CleanerHost.app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        val main = CleanerHost.startMain()
        val root = selectTab(main, 1).view!!
        val dialogView = waitFor("the rationale dialog") { simpleDialog(main) }.dialog.window!!.decorView
        assertEquals(Res.getString2(R.string.text_get_storage_for_clear_permissions_dialog_message), text(dialogView, R.id.tvContent))
        dialogView.findViewById<View>(R.id.btnOk).performClick()

        val request = waitFor("the permission request") { shadowOf(main).lastRequestedPermission }
        // Storage is granted before the result is delivered, so any permission check made after
        // the result sees it granted.
        CleanerHost.grantStorage()
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // no junk anywhere: the scan ends on "nothing to clean"
        waitUntil("the scan result") { text(root, R.id.tvProgressText) == Res.getString2(R.string.text_finish_scanning_memory_succeed) }
        assertFalse(visible(root, R.id.btnMemClean))
    }

    @Test
    fun memoryDetailSumsTheSelectedAppsAndCleansOnlyThose() {
        CleanerHost.grantStorage()
        CleanerHost.installApp("com.example.chat", "Chat")
        // Two app caches are created, at 3000 and 2000 bytes, and their folders are kept for the
        // checks at the end.
        val gameCache = junk("Android/data/com.example.game/cache/a.tmp", 3000).parentFile
        val chatCache = junk("Android/data/com.example.chat/cache/b.tmp", 2000).parentFile
        // The junk list is built by the same scanner the memory tab uses and passed in under the
        // LIST_PROCESSES extra.
        val found = ArrayList<ProcessInfo>(StorageTools.findFullCache())
        val intent = Intent(CleanerHost.app, CleanerMemoryDetailActivity::class.java).putParcelableArrayListExtra("LIST_PROCESSES", found)
        val detail = Robolectric.buildActivity(CleanerMemoryDetailActivity::class.java, intent).setup().get()
        val list = detail.findViewById<RecyclerView>(R.id.list)
        waitUntil("the app list") { list.adapter?.itemCount == 2 }
        // Everything starts selected, so the total is 3000 + 2000 = 5000.
        assertEquals(Res.formatFileSize(5000), text(detail.window.decorView, R.id.tvMemoryForClean))

        val game = found.indexOfFirst { it.appPackage == "com.example.game" }
        // Tapping the game's row deselects it, which leaves 5000 - 3000 = 2000.
        detail.onItemClick(null, game)
        assertEquals(Res.formatFileSize(2000), text(detail.window.decorView, R.id.tvMemoryForClean))
        detail.findViewById<View>(R.id.btnClean).performClick()
        waitUntil("the cleaning result") { visible(detail.window.decorView, R.id.btnDone) }
        assertEquals(Res.formatFileSize(2000), text(detail.window.decorView, R.id.tvDoneProgress))
        // Only the selected chat cache is deleted. The game's cache stays on disk.
        assertTrue(gameCache.exists())
        assertFalse(chatCache.exists())
    }
}
