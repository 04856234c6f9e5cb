/*
 * Walks the cleaner section's acceleration, memory and cooler tabs, and its first-entry tutorial,
 * as a user reaches them from MainActivity, following each tab into its detail activity and back.
 * setUp gives 4 GB of RAM with 1 GB free and one installed app, and turns the cleaner tutorial on
 * only for tests whose name starts with "tutorial". tearDown deletes the thermal files the cooler
 * tests write and resets RxJava's scheduler hooks, which those tests replace. A detail screen is
 * built from the intent MainActivity recorded, and its result is handed back with returnResult
 * before the section's text and saved counters are checked.
 */
package code.ui.main_section_cleaner

import android.app.ActivityManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import code.ui.main_section_cleaner.CleanerHost.currentTab
import code.ui.main_section_cleaner.CleanerHost.installApp
import code.ui.main_section_cleaner.CleanerHost.junk
import code.ui.main_section_cleaner.CleanerHost.launchStarted
import code.ui.main_section_cleaner.CleanerHost.returnResult
import code.ui.main_section_cleaner.CleanerHost.selectTab
import code.ui.main_section_cleaner.CleanerHost.text
import code.ui.main_section_cleaner.CleanerHost.texts
import code.ui.main_section_cleaner.CleanerHost.visible
import code.ui.main_section_cleaner.CleanerHost.waitFor
import code.ui.main_section_cleaner.CleanerHost.waitUntil
import code.ui.main_section_cleaner.acceleration.CleanerAccelerationFragment
import code.utils.Preferences
import code.utils.Res
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vom.cleanfm.R

/** Each job of the cleaner section, from MainActivity's cleaner section (the default one) as the user reaches it. */
@RunWith(RobolectricTestRunner::class)
class CleanerSectionTest {

    private val game = "com.example.game"

    @get:Rule
    val name = TestName()

    @Before
    fun setUp() {
        // Only tests named "tutorial..." leave the cleaner tutorial unseen.
        CleanerHost.prepare(tutorialDone = !name.methodName.startsWith("tutorial"))
        CleanerHost.setRam(4_000_000_000, 1_000_000_000)
        installApp(game, "Game")
    }

    @After
    fun tearDown() {
        CleanerHost.removeThermalZones()
        // Without this reset, the trampoline IO scheduler set by the cooler tests would carry over
        // to later tests.
        RxJavaPlugins.reset()
    }

    @Test
    fun accelerationTabShowsTheUsedRamAndListsTheRunningApps() {
        // This grants usage access and records the game as used in the foreground, so it shows up
        // as running.
        CleanerHost.usedRecently(game)
        val main = CleanerHost.startMain()
        val tab = currentTab(main) as CleanerAccelerationFragment
        val root = tab.view!!
        waitUntil("the scan result") { visible(root, R.id.btnClean) }

        // 3 GB used out of 4 GB gives (4e9 - 1e9) / 4e9 = 75%.
        assertEquals("75%", text(root, R.id.tvPercent))
        assertEquals(Res.getStringFormatted(R.string.text_ram_usage, Res.formatFileSize(3_000_000_000) + "/" + Res.formatFileSize(4_000_000_000)),
                text(root, R.id.tvUsedMemory))
        // The boost percentage varies, so a pattern is matched. The actual text is the failure
        // message.
        assertTrue(text(root, R.id.tvProgressText), Regex("The phone can be boosted by \\d+%").matches(text(root, R.id.tvProgressText)))
        val running = tab.cleanerPresenter.getRunningProcesses()!!.single { it.appPackage == game }
        assertEquals("Game", running.appName)
        assertTrue(running.needShow)
    }

    @Test
    fun accelerationDetailStopsTheSelectedAppsAndMarksAccelerationDone() {
        CleanerHost.usedRecently(game)
        val main = CleanerHost.startMain()
        val root = currentTab(main).view!!
        waitUntil("the scan result") { visible(root, R.id.btnClean) }
        root.findViewById<View>(R.id.btnClean).performClick()

        // The Clean button started the detail screen for a result, and this builds that screen
        // from the recorded intent.
        val (intent, detail) = launchStarted(main)
        waitUntil("the app list") { detail.findViewById<RecyclerView>(R.id.list).adapter?.itemCount == 1 }
        assertEquals("Text title acceleration detail list 1 app", text(detail.window.decorView, R.id.tvTitle))
        assertTrue(texts(detail.findViewById<ViewGroup>(R.id.list)).contains("Game"))
        detail.findViewById<View>(R.id.btnClean).performClick()
        waitUntil("the cleaning result") { visible(detail.window.decorView, R.id.btnDone) }
        assertEquals("Stopped 1 app", text(detail.window.decorView, R.id.tvDoneText))
        // Robolectric's ActivityManager shadow records the package passed to
        // killBackgroundProcesses, so this shows the game was the one stopped.
        assertEquals(game, shadowOf(CleanerHost.app.getSystemService(ActivityManager::class.java)).backgroundPackage)

        // The counter is read before Done, so the +1 check below counts only this action.
        val actions = Preferences.getCountMakeTrueAction()
        detail.findViewById<View>(R.id.btnDone).performClick()
        returnResult(main, intent, detail)
        assertEquals(actions + 1, Preferences.getCountMakeTrueAction())
        // After a finished acceleration the running-processes scan is switched off, and the tab
        // shows the good result.
        assertFalse(Preferences.isRunningProcessesScanEnabled())
        assertEquals(Res.getString2(R.string.text_finish_scanning_acceleration_succeed_good), text(root, R.id.tvProgressText))
    }

    @Test
    fun memoryTabFindsTheJunkAndItsDetailDeletesItAndMarksMemoryCleaned() {
        CleanerHost.grantStorage()
        val cache = junk("Android/data/$game/cache/img.tmp", 3000).parentFile
        // Junk is cache (3000) plus the logs folder (2000). The 7000-byte save file is app data
        // and must survive.
        val logs = junk("Android/data/$game/files/logs/today.log", 2000).parentFile
        val save = junk("Android/data/$game/files/save.dat", 7000)
        // a package name holding "log": only its cache is junk, not the whole app folder
        installApp("org.example.catalog", "Catalog")
        // The catalog app adds 1000 bytes of cache. Its 4000-byte database is kept, so the total
        // is 3000 + 2000 + 1000 = 6000.
        val catalogCache = junk("Android/data/org.example.catalog/cache/page.tmp", 1000).parentFile
        val catalogDb = junk("Android/data/org.example.catalog/files/offline/catalog.db", 4000)
        val main = CleanerHost.startMain()
        val root = selectTab(main, 1).view!!
        waitUntil("the junk total") { visible(root, R.id.btnMemClean) }
        assertEquals("Found ${Res.formatFileSize(6000)} of junk", text(root, R.id.tvProgressText))
        root.findViewById<View>(R.id.btnMemClean).performClick()

        val (intent, detail) = launchStarted(main)
        // The game and the catalog each have junk, so the detail list has two rows.
        waitUntil("the app list") { detail.findViewById<RecyclerView>(R.id.list).adapter?.itemCount == 2 }
        assertEquals("Text title memory detail list 2 apps", text(detail.window.decorView, R.id.tvTitle))
        detail.findViewById<View>(R.id.btnClean).performClick()
        waitUntil("the cleaning result") { visible(detail.window.decorView, R.id.btnDone) }
        assertEquals(Res.formatFileSize(6000), text(detail.window.decorView, R.id.tvDoneProgress))
        assertFalse(cache.exists())
        assertFalse(logs.exists())
        assertFalse(catalogCache.exists())
        assertTrue(save.exists())
        assertTrue(catalogDb.exists())

        val actions = Preferences.getCountMakeTrueAction()
        detail.findViewById<View>(R.id.btnDone).performClick()
        returnResult(main, intent, detail)
        assertEquals(actions + 1, Preferences.getCountMakeTrueAction())
        // A finished clean clears the scanned flag, and the tab shows its success text.
        assertFalse(Preferences.isMemoryScanned())
        assertEquals(Res.getString2(R.string.text_finish_scanning_memory_succeed), text(root, R.id.tvProgressText))
    }

    /** The tab shows the reading that the previous visit stored ("load only stores it"), so the user comes back to it. */
    @Test
    fun coolerTabShowsTheHighTemperatureAndOffersCooling() {
        CleanerHost.setRam(4_000_000_000, 2_000_000_000)
        // 95000 millidegrees is read as 95 °C.
        CleanerHost.thermalZone("cpu-thermal", 95000)
        val main = CleanerHost.startMain()
        // the simulated progress runs at once, as Robolectric's clock does, but before the reading's result comes
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        selectTab(main, 2)
        // The first visit only stores the reading and its score (2). The test waits for that write
        // instead of for the view.
        waitUntil("the stored reading") { Preferences.getLastTemperatureScore() == 2 }
        assertEquals(95f, Preferences.getLastShowingTemperatureCpu())

        // Leaving and re-entering the tab makes it show the stored reading.
        selectTab(main, 0)
        val root = selectTab(main, 2).view!!
        waitUntil("the temperature") { visible(root, R.id.btnCooling) }
        // The reading is shown as a Float, hence "95.0".
        assertEquals("Text thermal value 95.0", text(root, R.id.tvPercent))
        assertEquals(Res.getString2(R.string.text_thermal_high), text(root, R.id.tvProgressText))
    }

    @Test
    fun coolerDetailCoolsRereadsTheTemperatureAndCountsTheAction() {
        CleanerHost.setRam(4_000_000_000, 2_000_000_000)
        CleanerHost.thermalZone("cpu-thermal", 95000)
        // a reading stored by an earlier visit
        Preferences.setLastTemperatureScore(2)
        Preferences.setLastShowingTemperatureCpu(95f)
        // Stamping the stored reading with the current time places it just now.
        Preferences.setLastTimeShowingTemperatureCpu(System.currentTimeMillis())
        val main = CleanerHost.startMain()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val root = selectTab(main, 2).view!!
        waitUntil("the cool button") { visible(root, R.id.btnCooling) }
        root.findViewById<View>(R.id.btnCooling).performClick()

        val (intent, detail) = launchStarted(main)
        waitUntil("the cooling result") { visible(detail.window.decorView, R.id.btnDone) }
        assertEquals(Res.getString2(R.string.text_finish_cooling), text(detail.window.decorView, R.id.tvDoneText))
        // The poll ends only once both the new reading and a score of 0 have been written.
        val cooled = waitFor("the new reading") { Preferences.getLastShowingTemperatureCpu().takeIf { it < 45f && Preferences.getLastTemperatureScore() == 0 } }
        assertTrue("$cooled", cooled in 33f..38f)

        val actions = Preferences.getCountMakeTrueAction()
        detail.findViewById<View>(R.id.btnDone).performClick()
        returnResult(main, intent, detail)
        assertEquals(actions + 1, Preferences.getCountMakeTrueAction())
        // After the result returns, the tab shows exactly the new stored reading, and the cool
        // button hides.
        assertEquals("Text thermal value $cooled", text(root, R.id.tvPercent))
        assertEquals(Res.getString2(R.string.text_thermal_normal), text(root, R.id.tvProgressText))
        assertFalse(visible(root, R.id.btnCooling))
    }

    @Test
    fun tutorialShowsItsThreeTargetsOnFirstEntryThenTheScanStarts() {
        CleanerHost.usedRecently(game)
        val main = CleanerHost.startMain()
        val decor = main.window.decorView as ViewGroup
        // The three messages are checked in order, one for each tutorial step.
        val messages = listOf(R.string.tutorial_cleaner_message_one, R.string.tutorial_cleaner_message_two, R.string.tutorial_cleaner_message_three)
        for (message in messages) {
            // An overlay is found among the decor view's direct children by class name and by the
            // text of the current step.
            val overlay = waitFor("tutorial step") {
                (0 until decor.childCount).map { decor.getChildAt(it) }
                        .firstOrNull { it.javaClass.simpleName == "SpotlightView" && texts(it).contains(Res.getString2(message)) } as ViewGroup?
            }
            // The flag is already cleared while the steps are showing, not only after the last
            // one.
            assertFalse(Preferences.shouldShowCleanerTutorial())
            overlay.findViewById<View>(code.R.id.btnNext).performClick()
        }
        waitUntil("the tutorial closes") { (0 until decor.childCount).none { decor.getChildAt(it).javaClass.simpleName == "SpotlightView" } }
        val root = currentTab(main).view!!
        // The acceleration scan starts only after the tutorial closes.
        waitUntil("the scan after the tutorial") { visible(root, R.id.btnClean) }
    }
}
