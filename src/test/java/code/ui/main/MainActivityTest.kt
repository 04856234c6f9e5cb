/*
 * Starts MainActivity under Robolectric for a returning user and taps drawer entries by their tag.
 * It checks which section fragment fills mainContainer and which arguments a file-manager page
 * receives. choose opens the drawer, clicks the tagged view and steps the slide animation, because
 * Robolectric draws no frames. Wallpapers come from a local ApiServer whose URL is set as a system
 * property before each test and cleared after.
 */
package code.ui.main

import android.Manifest
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import code.ui.main_section_cleaner._self.SectionCleanerFragment
import code.ui.main_section_manager._self.SectionManagerFragment
import code.ui.main_section_manager.filesTransferOnPC.FilesPCActivity
import code.ui.main_section_manager.item.MultimediaFragment
import code.ui.main_section_setting._self.SectionSettingFragment
import code.ui.main_section_wallpaper._self.SectionWallpaperFragment
import code.utils.Preferences
import code.utils.tools.StorageTools
import com.simplemobiletools.commons.extensions.baseConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.apiserver.ApiServer
import vom.cleanfm.R
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * A getter, so each use reads the application Robolectric created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private lateinit var server: ApiServer

    /** A returning user (drawer tutorials seen, storage granted); the wallpapers come from the local API server. */
    @Before
    fun returningUser() {
        // Port 0 lets the server take any free port.
        server = ApiServer.start(File("stubs/apiserver-data"), 0)
        System.setProperty("api.base.url", server.baseUrl)
        Preferences.dismissTutorialDrawerMenu()
        Preferences.dismissTutorialWallpaperInDrawerMenu()
        // Storage is granted up front so no permission request interrupts the screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("api.base.url")
    }

    @Test
    fun theDrawerOpensEachSection() {
        // setup drives the activity through create, start and resume; the cleaner is the first
        // section shown.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(shown(main) is SectionCleanerFragment)

        // Tags 1–4 select sections. The cleaner comes last so that every step changes the section.
        for ((id, section) in listOf(2 to SectionWallpaperFragment::class.java, 4 to SectionSettingFragment::class.java,
                3 to SectionManagerFragment::class.java, 1 to SectionCleanerFragment::class.java)) {
            choose(main, id)
            assertTrue("entry $id shows ${shown(main)}", section.isInstance(shown(main)))
        }

        // the file manager's entries open the manager on their page
        main.findViewById<View>(R.id.ivSectionManagerArrowNav).performClick()
        // Each pair is a drawer tag and the TYPE_MULTIMEDIA argument its manager page must
        // receive.
        for ((id, type) in listOf(10 to 13, 12 to 1, 13 to 2, 14 to 4, 15 to 3, 16 to 5)) {
            choose(main, id)
            assertEquals("entry $id", type, page(main)?.arguments?.get("TYPE_MULTIMEDIA"))
        }
        // Tag 18 opens a path page for downloaded wallpapers rather than a media type.
        choose(main, 18)
        assertEquals(StorageTools.getDownloadedWallpaperDiePath(), page(main)?.arguments?.get("TYPE_PATH"))
        // Tag 17 starts FilesPCActivity instead of showing a page.
        choose(main, 17)
        assertEquals(FilesPCActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        // no card, no card entry
        assertEquals(View.GONE, main.findViewById<View>(R.id.rlManagerSMSdCard).visibility)
    }

    @Test
    fun theChosenSectionStaysWhenTheScreenIsRecreated() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        choose(controller.get(), 4)

        // recreate destroys and rebuilds the activity as a configuration change would; the
        // settings section chosen before must survive it.
        controller.recreate()

        assertTrue(shown(controller.get()) is SectionSettingFragment)
    }

    @Test
    fun theSdCardEntryOpensTheManagerWhenACardIsIn() {
        // An existing directory as the card path makes the card entry visible and selectable.
        app.baseConfig.sdCardPath = File(app.cacheDir, "sdcard").apply { mkdirs() }.path
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        choose(main, 11)

        assertTrue(shown(main) is SectionManagerFragment)
        assertTrue(main.findViewById<View>(R.id.rlManagerSMSdCard).isSelected)
    }

    @Test
    fun aStoredSectionWithoutAScreenStartsOnTheCleaner() {
        // Section 5 has no screen, so the activity falls back to the cleaner.
        Preferences.setDefaultSection(5)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertTrue(shown(main) is SectionCleanerFragment)
    }

    private fun shown(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(code.R.id.mainContainer)

    /**
     * Null when the manager isn't shown or its container holds no MultimediaFragment.
     */
    private fun page(main: MainActivity): MultimediaFragment? = (shown(main) as? SectionManagerFragment)
            ?.childFragmentManager?.findFragmentById(code.R.id.flManagerContainer) as? MultimediaFragment

    /** Opens the drawer, taps its entry [id] and lets the drawer close. */
    private fun choose(main: MainActivity, id: Int) {
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer)
        drawer.openDrawer(GravityCompat.START)
        frames(drawer)
        // The entry is found by its tag inside the navigation view.
        main.findViewById<View>(R.id.navView).findViewWithTag<View>(id).performClick()
        frames(drawer)
    }

    /** About a second of frames: Robolectric draws none, so the drawer's slide is stepped here as drawing would. */
    private fun frames(drawer: DrawerLayout) = repeat(60) {
        // 60 steps of 16 ms come to about 960 ms. computeScroll moves the drawer as a drawn frame
        // would.
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS)
        drawer.computeScroll()
    }
}
