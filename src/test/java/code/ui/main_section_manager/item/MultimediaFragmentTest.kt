package code.ui.main_section_manager.item

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import code.ui.dialogs.FeatureApkDialog
import code.ui.main_section_manager.ManagerTestSupport.file
import code.ui.main_section_manager.ManagerTestSupport.files
import code.ui.main_section_manager.ManagerTestSupport.openMain
import code.ui.main_section_manager.ManagerTestSupport.page
import code.ui.main_section_manager.ManagerTestSupport.position
import code.ui.main_section_manager.ManagerTestSupport.waitForNames
import code.ui.main_section_manager.ManagerTestSupport.waitUntil
import org.junit.Assert.assertEquals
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
    fun savedWallpapersPageListsTheDownloadedWallpapers() {
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path + "/Cleaner + File Manager"
        File(folder).mkdirs()
        File(folder, "wall.jpg").writeBytes(ByteArray(2048))
        val main = openMain(18)
        val page = waitForNames(main, "wall.jpg")
        assertEquals(2048L, files(page).first { it.name == "wall.jpg" }.fileSize)
    }

    @Test
    fun lastPlayedListShowsTheMusicOpenedBefore() {
        file("tune.mp3")
        file("other.mp3")
        val main = openMain(10)
        val root = waitForNames(main, "tune.mp3")
        root.onItemClick(root.view!!, position(root, "tune.mp3"))
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }

        // the "last played" button of the music page's top menu
        page(main)!!.onModelChanged(3, 7)
        waitUntil { files(page(main)).any { it.name == "tune.mp3" } }
        assertEquals(listOf("tune.mp3"), files(page(main)).map { it.name })
    }
}
