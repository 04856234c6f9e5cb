/*
 * Checks the wallpaper installer screen, which takes an image file path and sets that image as the
 * wallpaper. The home-screen button must set only the system wallpaper, show a success toast and
 * finish the screen. The home-and-lock button must set both bitmaps, and the tutorial must show on
 * the first opening only. openInstaller prepares the permission and the image file that each test
 * needs.
 */
package code.ui.main_section_wallpaper.wallpaper_installer

import android.Manifest
import android.app.Application
import android.app.WallpaperManager
import android.content.Intent
import android.os.Environment
import code.ui.main_section_wallpaper.WallpaperTestSupport.texts
import code.ui.main_section_wallpaper.WallpaperTestSupport.waitUntil
import code.ui.main_section_wallpaper.spotlight
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vom.cleanfm.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageInstallerActivityTest {

    /**
     * Grants SET_WALLPAPER, copies a sample image into external storage and passes its path as
     * IMAGE_PATH. The overwrite lets a test open the installer twice; the relative source path
     * needs the project folder as the working directory.
     */
    private fun openInstaller(): ImageInstallerActivity {
        val app = RuntimeEnvironment.getApplication() as Application
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER)
        val file = File(Environment.getExternalStorageDirectory(), "sea.jpg")
        File("stubs/apiserver-data/images/sea.jpg").copyTo(file, overwrite = true)
        val intent = Intent(app, ImageInstallerActivity::class.java).putExtra("IMAGE_PATH", file.path)
        val activity = Robolectric.buildActivity(ImageInstallerActivity::class.java, intent).setup().get()
        waitUntil(2) { false }
        return activity
    }

    @Test
    fun setOnHomeScreenSetsTheSystemWallpaperOnly() {
        val activity = openInstaller()
        activity.findViewById<android.view.View>(R.id.btnOnHomeScreen).performClick()
        val manager = shadowOf(WallpaperManager.getInstance(activity))
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.wallpaper_success_set) })
        assertNotNull(manager.getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertNull(manager.getBitmap(WallpaperManager.FLAG_LOCK))
        // The screen closes itself after a successful set.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun setOnHomeAndLockScreenSetsBoth() {
        val activity = openInstaller()
        activity.findViewById<android.view.View>(R.id.btnOnHomeAndLockScreen).performClick()
        val manager = shadowOf(WallpaperManager.getInstance(activity))
        // Setting the wallpaper finishes asynchronously, so the lock bitmap is polled for; the
        // system bitmap is then checked directly.
        assertTrue(waitUntil { manager.getBitmap(WallpaperManager.FLAG_LOCK) != null })
        assertNotNull(manager.getBitmap(WallpaperManager.FLAG_SYSTEM))
    }

    @Test
    fun installTutorialShowsTheButtonsOnceThenNotAgain() {
        val first = openInstaller()
        assertTrue(waitUntil { spotlight(first) != null })
        assertTrue(texts(spotlight(first)!!).contains(first.getString(R.string.tutorial_wallpaper_install_preview_text)))
        // The second opening is in the same test, so whatever the first one stored about the
        // tutorial is still there.
        val second = openInstaller()
        waitUntil(2) { false }
        assertNull(spotlight(second))
    }
}
