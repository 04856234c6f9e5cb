/*
 * Fakes package install and full-removal broadcasts under Robolectric, then checks the
 * notifications the workers post and the files they delete once Done is tapped. installWithApk
 * puts an APK file in storage whose archive info names the installed package, so the worker can
 * pair the file with the app. Install broadcasts go through the app's registered receivers, while
 * removal is handed straight to a new receiver instance. The work runs off the main thread, so
 * results are polled with waitUntil.
 */
package code.jobs.services.workers

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.text.format.Formatter
import android.view.View
import code.jobs.JobsTestTools.app
import code.jobs.JobsTestTools.customText
import code.jobs.JobsTestTools.customView
import code.jobs.JobsTestTools.externalFile
import code.jobs.JobsTestTools.notification
import code.jobs.JobsTestTools.runFor
import code.jobs.JobsTestTools.waitUntil
import code.jobs.receivers.InstallAndUninstallAppsBroadcastReceiver
import code.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** App installed: its APK is offered for deletion and deleted; app removed: the leftovers are offered and cleared. */
@RunWith(RobolectricTestRunner::class)
class AppInstallWorkersTest {

    /** An APK of [pkg] in storage, and [pkg] installed with [uid]. */
    private fun installWithApk(pkg: String, uid: Int, apkPath: String): File {
        // The second argument is the file size in bytes.
        val apk = externalFile(apkPath, 2048)
        val pm = shadowOf(app.packageManager)
        // Archive info lets the package manager report which package this APK file holds.
        pm.setPackageArchiveInfo(apk.path, PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        pm.installPackage(PackageInfo().apply { packageName = pkg })
        // Maps the broadcast's EXTRA_UID to the package name.
        pm.setNameForUid(uid, pkg)
        return apk
    }

    private fun packageBroadcast(action: String, pkg: String, uid: Int) =
            app.sendBroadcast(Intent(action, Uri.parse("package:$pkg")).putExtra(Intent.EXTRA_UID, uid))

    /**
     * Delivered as the system delivers it to the manifest's receiver, a new instance of its class (Robolectric
     * registers manifest filters without their data scheme, so it would not match a package: broadcast).
     */
    private fun manifestPackageBroadcast(action: String, pkg: String, uid: Int) =
            InstallAndUninstallAppsBroadcastReceiver().onReceive(app,
                    Intent(action, Uri.parse("package:$pkg")).putExtra(Intent.EXTRA_UID, uid))

    /**
     * The !! fails the test if the notification is absent.
     */
    private fun tapDone(id: Int) = customView(notification(id)!!).findViewById<View>(code.R.id.btnDone).performClick()

    @Test
    fun installedAppsApkIsOfferedAndDeleted() {
        val apk = installWithApk("com.example.game", 10077, "Download/game.apk")

        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game", 10077)

        assertTrue(waitUntil { notification(8) != null })
        assertTrue(customText(notification(8)!!).contains("game.apk"))

        tapDone(8)

        // After the tap the APK is gone, and the notification is given a 15-second timeout so it
        // dismisses itself.
        assertTrue(waitUntil { !apk.exists() && notification(8)!!.timeoutAfter == 15000L })
        assertTrue(customText(notification(8)!!).contains("game.apk"))
    }

    @Test
    fun onlyTheInstalledPackagesApkIsOfferedAndOnlyWhenEnabled() {
        // A second package's APK is also present, to prove that only the matching file is listed.
        installWithApk("com.example.other", 10079, "Download/other.apk")
        installWithApk("com.example.game", 10077, "Download/game.apk")
        Preferences.setRemoveApkNotificationEnabled(false)

        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game", 10077)
        // Gives the background work time to run, so the missing notification means it was
        // suppressed, not just late.
        runFor(500)
        assertNull(notification(8))

        Preferences.setRemoveApkNotificationEnabled(true)
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game", 10077)
        assertTrue(waitUntil { notification(8) != null })
        val text = customText(notification(8)!!)
        assertTrue(text.contains("game.apk"))
        assertFalse(text.contains("other.apk"))
    }

    @Test
    fun removedAppsLeftoversAreOfferedAndCleared() {
        val junk = externalFile("Android/data/com.example.old/cache/data.bin", 3000)

        // Removal is delivered to the manifest receiver class, as the comment above explains.
        manifestPackageBroadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.example.old", 10078)

        assertTrue(waitUntil { notification(9) != null })

        tapDone(9)

        // The text then reports the 3000 bytes freed, formatted the way the app formats sizes.
        assertTrue(waitUntil { !junk.exists() && customText(notification(9)!!).contains(Formatter.formatFileSize(app, 3000)) })
        // The emptied cache folder is removed too, not just the file.
        assertEquals(false, junk.parentFile!!.exists())
    }
}
