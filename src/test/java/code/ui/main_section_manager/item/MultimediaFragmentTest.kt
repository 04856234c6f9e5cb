/*
 * Opens the main screen on numbered sections and checks that each media page lists the right files
 * from the shared test storage. Files are written through ManagerTestSupport.file, and
 * DeviceMediaStore is installed for the pages that query media. Each page is awaited with
 * waitForNames before its items are compared by name. Navigation goes through the pages' own views
 * and onItemClick. Follow-up actions are read back as the next started activity, as child dialog
 * fragments or as the latest toast. Listings and clicks finish asynchronously, so every check is
 * preceded by waitUntil or idle.
 */
package code.ui.main_section_manager.item

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.TextView
import code.ui.dialogs.FeatureApkDialog
import code.ui.dialogs.SimpleDialog
import code.utils.Res
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import vom.cleanfm.R
import code.ui.main_section_manager.ManagerTestSupport.file
import code.ui.main_section_manager.DeviceMediaStore
import code.ui.main_section_manager.ManagerTestSupport.files
import code.ui.main_section_manager.ManagerTestSupport.storage
import code.ui.main_section_manager.ManagerTestSupport.manager
import code.ui.main_section_manager.ManagerTestSupport.idle
import code.ui.main_section_manager.ManagerTestSupport.openMain
import code.ui.main_section_manager.ManagerTestSupport.page
import code.ui.main_section_manager.ManagerTestSupport.position
import code.ui.main_section_manager.ManagerTestSupport.waitForNames
import code.ui.main_section_manager.ManagerTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MultimediaFragmentTest {

    @Test
    fun musicVideoAndImagePagesListTheDevicesMediaFiles() {
        DeviceMediaStore.install()
        // Downloads inside the device storage, as on a device (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath())
        file("Music/tune.mp3")
        file("Download/got.mp3")
        // got.txt and notes.txt are not audio, so the exact-set assertions below fail if such a
        // file is listed.
        file("Download/got.txt")
        file("Movies/clip.mp4")
        file("DCIM/Camera/a.jpg")
        file("DCIM/Camera/b.jpg")
        file("Pictures/Screens/s.png")
        file("notes.txt")
        val main = openMain(12)
        // waitForNames returns the shown page once both names appear; comparing sets then proves
        // nothing else was listed, with order left open.
        val music = waitForNames(main, "tune.mp3", "got.mp3")
        assertEquals(setOf("tune.mp3", "got.mp3"), files(music).map { it.name }.toSet())
        // the top menu's Downloads button: the music among the downloads
        music.view!!.findViewById<View>(code.R.id.tvDownloadsMenu).performClick()
        // Both conditions are needed because the page can report the new category before its files
        // have loaded.
        waitUntil { page(main)?.getCategory() == 20 && files(page(main)).isNotEmpty() }
        // Of the three downloads only got.mp3 passes: tune.mp3 is outside Download and got.txt is
        // not audio.
        assertEquals(listOf("got.mp3"), files(page(main)).map { it.name })

        // Empty strings leave the page's extra arguments unset; the manager switches the page in
        // place, so `main` stays the same activity.
        manager(main).openFragment(2, "", "", "")
        assertEquals(listOf("clip.mp4"), files(waitForNames(main, "clip.mp4")).map { it.name })

        // albums, the largest first, each with its picture count; an album opens its pictures
        manager(main).openFragment(3, "", "", "")
        val albums = waitForNames(main, "Camera", "Screens")
        // Camera holds a.jpg and b.jpg and Screens only s.png, so the expected order is Camera
        // with 2, then Screens with 1.
        assertEquals(listOf("Camera" to 2, "Screens" to 1), files(albums).map { it.name to it.countChildren })
        albums.onItemClick(albums.view!!, position(albums, "Camera"))
        val camera = waitForNames(main, "a.jpg", "b.jpg")
        assertEquals(setOf("a.jpg", "b.jpg"), files(camera).map { it.name }.toSet())
        camera.onItemClick(camera.view!!, position(camera, "a.jpg"))
        // Lets the click's posted work run before the started activity is read.
        idle()
        val view = shadowOf(main).nextStartedActivity!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("image/*", view.type)
    }

    @Test
    fun savedWallpapersPageListsTheDownloadedWallpapers() {
        // The folder lives under the public Pictures directory, which the test environment maps to
        // a writable path.
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path + "/Cleaner + File Manager"
        File(folder).mkdirs()
        // 2048 zero bytes give a known size for the fileSize check below.
        File(folder, "wall.jpg").writeBytes(ByteArray(2048))
        val main = openMain(18)
        val page = waitForNames(main, "wall.jpg")
        assertEquals(2048L, files(page).first { it.name == "wall.jpg" }.fileSize)
    }

    @Test
    fun musicTopMenusLastPlayedEntryListsTheMusicOpenedBefore() {
        DeviceMediaStore.install()
        file("Music/tune.mp3")
        file("Music/other.mp3")
        val main = openMain(12)
        val music = waitForNames(main, "tune.mp3", "other.mp3")
        music.onItemClick(music.view!!, position(music, "tune.mp3"))
        // Waiting for the started activity proves the click was handled, and that handling is what
        // puts tune.mp3 into the last-played list.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }

        // the entry labelled "last played" opens the page of that title
        val label = Res.getString(R.string.text_last_played_files)
        // The label's slot is not fixed, so both menu views are searched by their text.
        listOf(code.R.id.tvFirstMenu, code.R.id.tvSecondMenu).map { music.view!!.findViewById<TextView>(it) }
                .first { it.text.toString() == label }.performClick()
        // The identity check confirms that a different page is showing, not the music page with
        // its old list.
        waitUntil { page(main) !== music && files(page(main)).isNotEmpty() }
        assertEquals(label, page(main)!!.getFragmentName())
        // other.mp3 was never opened, so it must not appear here.
        assertEquals(listOf("tune.mp3"), files(page(main)).map { it.name })
    }

    @Test
    fun appsPageListsInstalledAppsAndOpensTheApkDialog() {
        val app = RuntimeEnvironment.getApplication()
        // The package is registered through the shadow package manager, so the apps page finds it
        // like an installed app.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.example.notes"
                nonLocalizedLabel = "Notes"
                sourceDir = "/data/app/notes.apk"
            }
        })
        // 3000 copies of "x" make a 3000-byte file; its parent cache folder is kept to check later
        // that it was removed.
        val cache = file("Android/data/com.example.notes/cache/c.bin", "x".repeat(3000)).parentFile!!
        val main = openMain(14)
        val apps = waitForNames(main, "Notes")
        assertEquals("com.example.notes", files(apps).first { it.name == "Notes" }.appPackage)

        // the dialog: package shown; app settings, then uninstall, each start their system screen
        fun tapApp(): FeatureApkDialog {
            apps.onItemClick(apps.view!!, position(apps, "Notes"))
            waitUntil { apps.childFragmentManager.fragments.any { it is FeatureApkDialog && it.view != null } }
            return apps.childFragmentManager.fragments.first { it is FeatureApkDialog } as FeatureApkDialog
        }
        val dialog = tapApp()
        assertEquals("com.example.notes", dialog.view!!.findViewById<TextView>(code.R.id.nameAppValue).text.toString())
        dialog.view!!.findViewById<View>(code.R.id.btnAppSettings).performClick()
        idle()
        val settings = shadowOf(main).nextStartedActivity!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // Both system screens are addressed with a package: URI built from the app's package name.
        assertEquals("package:com.example.notes", settings.dataString)

        tapApp().view!!.findViewById<View>(code.R.id.btnAppUninstall).performClick()
        idle()
        val uninstall = shadowOf(main).nextStartedActivity!!
        assertEquals(Intent.ACTION_DELETE, uninstall.action)
        assertEquals("package:com.example.notes", uninstall.dataString)

        // clear cache: the app's cache folder is found and sized, then cleared after the confirmation
        val clear = tapApp()
        val size = clear.view!!.findViewById<TextView>(code.R.id.cacheSizeValue)
        // The cache size is computed in the background, so the text is awaited until it matches
        // 3000 bytes formatted the same way.
        waitUntil { size.text.toString() == Res.formatFileSize(3000) }
        clear.view!!.findViewById<View>(code.R.id.iconClear).performClick()
        idle()
        // The confirmation is a SimpleDialog shown in the same child fragment manager as the app
        // dialog.
        val confirm = apps.childFragmentManager.fragments.first { it is SimpleDialog }
        confirm.view!!.findViewById<View>(code.R.id.btnOk).performClick()
        // the toast follows the deletion from the main thread
        waitUntil { !cache.exists() && ShadowToast.getTextOfLatestToast() != null }
        assertFalse(cache.exists())
        assertEquals(Res.getString(R.string.text_success_clear_cache), ShadowToast.getTextOfLatestToast())
    }
}
