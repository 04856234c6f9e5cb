package code.ui.main_section_cleaner

import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import code.ui.dialogs.SimpleDialog
import code.ui.main.MainActivity
import code.ui.main_section_cleaner._self.SectionCleanerFragment
import code.utils.Preferences
import code.utils.Res
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowUsageStatsManager
import vom.cleanfm.R
import java.io.File
import java.util.concurrent.TimeUnit

/** What the cleaner tests share: the input they make (apps, RAM, junk, thermal files) and the ways they reach the screens. */
object CleanerHost {

    val app get() = RuntimeEnvironment.getApplication()

    /** The app as a returning user has it: the drawer tutorials are done, the cleaner tutorial too unless [tutorialDone] is false. */
    fun prepare(tutorialDone: Boolean = true) {
        Res(app)
        // a storage root like a phone's (Robolectric's own is named "external-cache", and the log-folder rule skips paths with "cache")
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("sdcard"))
        Preferences.dismissTutorialDrawerMenu()
        Preferences.dismissTutorialWallpaperInDrawerMenu()
        if (tutorialDone) Preferences.markCleanerTutorialShown()
    }

    fun setRam(total: Long, available: Long) {
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(
                ActivityManager.MemoryInfo().apply { totalMem = total; availMem = available })
    }

    fun installApp(pkg: String, label: String, system: Boolean = false) {
        val info = ApplicationInfo().apply {
            packageName = pkg; processName = pkg; nonLocalizedLabel = label
            flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
    }

    /** Robolectric allows every app op unless told otherwise. */
    fun usageAccess(allowed: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED)

    /** Grants usage access and records [pkg] as used in the foreground within the last hour. */
    fun usedRecently(pkg: String) {
        usageAccess(true)
        val now = System.currentTimeMillis()
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 600_000).setLastTimeStamp(now).setLastTimeUsed(now - 1000)
                        .setTotalTimeInForeground(60_000).build())
    }

    fun junk(relativePath: String, bytes: Int): File {
        val file = File(Environment.getExternalStorageDirectory(), relativePath)
        file.parentFile.mkdirs()
        file.writeBytes(ByteArray(bytes))
        return file
    }

    /** A thermal zone where the code reads it: relative paths under the working folder (on a phone that is "/"). */
    fun thermalZone(type: String, milliCelsius: Int) {
        File("sys/class/thermal/thermal_zone0").mkdirs()
        File("sys/class/thermal/thermal_zone0/type").writeText("$type\n")
        File("sys/class/thermal/thermal_zone0/temp").writeText("$milliCelsius\n")
    }

    /** The one absolute source the code reads; a host that has it (most Linux machines) adds its own reading to the maximum. */
    fun hostThermalZone0(): Float = try {
        File("/sys/devices/virtual/thermal/thermal_zone0/temp").readText().trim().toInt().let { if (it > 1000) it / 1000f else it.toFloat() }
    } catch (e: Exception) {
        0f
    }

    fun removeThermalZones() {
        File("sys/class/thermal/thermal_zone0").deleteRecursively()
        listOf("sys/class/thermal", "sys/class", "sys").forEach { File(it).delete() }
    }

    fun grantStorage() = shadowOf(app).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun section(activity: FragmentActivity) =
            activity.supportFragmentManager.findFragmentById(code.R.id.mainContainer) as SectionCleanerFragment

    fun tabs(activity: FragmentActivity): TabLayout = section(activity).view!!.findViewById(R.id.tabs)

    fun selectTab(activity: FragmentActivity, index: Int): Fragment {
        val before = section(activity).childFragmentManager.findFragmentById(R.id.mainContainer)
        tabs(activity).getTabAt(index)!!.select()
        return waitFor("tab $index") {
            section(activity).childFragmentManager.findFragmentById(R.id.mainContainer)?.takeIf { it !== before && it.view != null }
        }
    }

    fun currentTab(activity: FragmentActivity): Fragment = section(activity).childFragmentManager.findFragmentById(R.id.mainContainer)!!

    /** Runs the main looper (the app's background work runs on real threads) until [value] gives non-null, 20 s at most. */
    fun <T : Any> waitFor(what: String, seconds: Long = 20, value: () -> T?): T {
        val end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds)
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            value()?.let { return it }
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun waitUntil(what: String, condition: () -> Boolean) = waitFor(what) { if (condition()) true else null }

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    fun visible(root: View, id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun allFragments(fm: FragmentManager): List<Fragment> = fm.fragments.filterNotNull().flatMap { listOf(it) + allFragments(it.childFragmentManager) }

    fun simpleDialog(activity: FragmentActivity): SimpleDialog? =
            allFragments(activity.supportFragmentManager).filterIsInstance<SimpleDialog>().firstOrNull { it.dialog?.isShowing == true }

    /** Launches the activity [from] asked for with startActivityForResult; returns the intent and the new activity. */
    fun launchStarted(from: Activity): Pair<Intent, Activity> {
        val intent = waitFor("a started activity") { shadowOf(from).nextStartedActivityForResult }.intent
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        return intent to activity
    }

    /** Hands [finished]'s result back to [caller], as the system does when the user comes back. */
    fun returnResult(caller: Activity, intent: Intent, finished: Activity) {
        shadowOf(caller).receiveResult(intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
