/*
 * Calls the cleaner tasks' methods directly on files, packages, RAM figures and thermal zones that
 * CleanerHost sets up. The methods covered are findTrash, clearCaches, getRunningProcesses and
 * calculateLevel. Each task gets a UIThread and an executor that runs jobs on the calling thread.
 * calculateLevel also writes the stored temperature, so readings are reset between cases.
 */
package code.jobs.task.cleaner

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import code.jobs.task.base.UIThread
import code.ui.main_section_cleaner.CleanerHost
import code.ui.main_section_cleaner.CleanerHost.junk
import code.utils.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.Executor

/** The rules under the cleaner jobs: which folders are junk, what a clean deletes, which apps are listed, the temperature levels. */
@RunWith(RobolectricTestRunner::class)
class CleanerTasksTest {

    /**
     * Runs each job at once on the caller, so results are ready when a call returns.
     */
    private val executor = Executor { it.run() }

    @Before
    fun setUp() {
        // Fresh host state before each test; the thermal zones added by a test are removed after
        // it.
        CleanerHost.prepare()
    }

    @After
    fun tearDown() = CleanerHost.removeThermalZones()

    @Test
    fun junkIsEachAppFoldersTempAndLogFoldersSummedPerApp() {
        CleanerHost.installApp("com.example.game", "Game")
        val cache = junk("Android/data/com.example.game/cache/img.tmp", 3000).parentFile
        junk("Android/data/com.example.game/cache/log/in-cache.log", 200)
        val logs = junk("Android/data/com.example.game/files/Logs/today.txt", 500).parentFile
        junk("Android/data/com.example.game/files/save.dat", 7000)
        junk("Android/data/com.example.notes/files/notes.txt", 900)

        val found = FindTrashTask(UIThread(), executor).findTrash("")

        val game = found.single()
        assertEquals("Game", game.appName)
        assertEquals("com.example.game", game.appPackage)
        // 3000 (cache/img.tmp) + 200 (cache/log) + 500 (files/Logs) = 3700. save.dat's 7000 bytes
        // lie outside any junk folder and aren't counted.
        assertEquals(3700L, game.size)
        // The nested cache/log folder is not listed separately; its bytes are already inside the
        // cache folder's total.
        assertEquals(setOf(cache.absolutePath, logs.absolutePath), game.pathList.toSet())
    }

    @Test
    fun clearCacheDeletesEachPathWithItsContentsAndTellsWhetherAnyExisted() {
        // Two parents up is the cache folder itself, so the whole subtree must go.
        val cache = junk("Android/data/com.example.game/cache/deep/img.tmp", 3000).parentFile.parentFile
        val kept = junk("Android/data/com.example.game/files/save.dat", 10)
        val task = ClearCacheTask(UIThread(), executor)
        // A path that never existed, listed next to the real one.
        val missing = File(cache.parentFile, "nothing").absolutePath

        // True because at least one path existed. The missing one is passed over without failing
        // the call.
        assertTrue(task.clearCaches(listOf(code.data.ProcessInfo(pathList = arrayListOf(cache.absolutePath, missing)))))
        assertFalse(cache.exists())
        assertTrue(kept.exists())
        // False when none of the paths existed.
        assertFalse(task.clearCaches(listOf(code.data.ProcessInfo(pathList = arrayListOf(missing)))))
    }

    @Test
    fun runningAppsAreTheUsedOnesWithUsageAccessElseTheInstalledUserApps() {
        CleanerHost.installApp("com.example.game", "Game")
        CleanerHost.installApp("com.example.system", "System", system = true)
        // A user app flagged as stopped.
        val stopped = ApplicationInfo().apply { packageName = "com.example.stopped"; processName = packageName; nonLocalizedLabel = "Stopped"; flags = ApplicationInfo.FLAG_STOPPED }
        shadowOf(CleanerHost.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.stopped"; applicationInfo = stopped })
        val task = GetRunningProcessesTask(UIThread(), executor)

        // Without usage access, installed user apps are shown and system apps are listed but
        // hidden. The stopped app and this app's own package are left out.
        CleanerHost.usageAccess(false)
        var listed = task.getRunningProcesses(true).associateBy { it.appPackage }
        assertEquals(true, listed["com.example.game"]?.needShow)
        assertEquals(false, listed["com.example.system"]?.needShow)
        assertNull(listed["com.example.stopped"])
        assertNull(listed[CleanerHost.app.packageName])

        CleanerHost.installApp("com.example.chat", "Chat")
        // Once chat is reported as used recently, only it is marked to show and game no longer is.
        CleanerHost.usedRecently("com.example.chat")
        listed = task.getRunningProcesses(true).associateBy { it.appPackage }
        assertEquals(true, listed["com.example.chat"]?.needShow)
        assertEquals(false, listed["com.example.game"]?.needShow)
    }

    @Test
    fun temperatureLevelIsHighFrom45DegreesOrAbove70PercentRamAndCoolingResetsIt() {
        val task = CalculateTemperatureCpuTask(UIThread(), executor)
        // 2 of 4 GB free is 50% used, below the 70% threshold.
        CleanerHost.setRam(4_000_000_000, 2_000_000_000)

        // below 45 degrees a normal level is stored with a plausible normal temperature (the highest source counts)
        CleanerHost.thermalZone("tsens_tz_sensor0", 39000)
        // The host machine's own thermal zone 0 may read hotter, and the highest source counts, so
        // the expectation depends on it.
        val normal = CleanerHost.hostThermalZone0() < 45f
        assertEquals(if (normal) 0 else 2, task.calculateLevel(false))
        if (normal) assertTrue(Preferences.getSavedTemperature() in 33f..38f)

        forgetReading()
        // The value is in thousandths of a degree: 95000 is stored as 95.
        CleanerHost.thermalZone("cpu-thermal", 95000)
        assertEquals(2, task.calculateLevel(false))
        assertEquals(95f, Preferences.getSavedTemperature())

        // cooling ("turbo") reads again and stores a normal temperature
        assertEquals(0, task.calculateLevel(true))
        assertTrue(Preferences.getSavedTemperature() in 33f..38f)

        forgetReading()
        CleanerHost.setRam(4_000_000_000, 800_000_000)
        // 800 MB free of 4 GB is 80% used, above 70%, so the level is high.
        assertEquals(2, task.calculateLevel(false))
        assertTrue(Preferences.getSavedTemperature() in 45f..48f)
    }

    /**
     * Zeroes the stored RAM usage and the last temperature and its time, so the next
     * calculateLevel reads again instead of reusing them.
     */
    private fun forgetReading() {
        Preferences.setLastRamUsage(0)
        Preferences.setLastShowingTemperatureCpu(0f)
        Preferences.setLastTimeShowingTemperatureCpu(0)
    }
}
