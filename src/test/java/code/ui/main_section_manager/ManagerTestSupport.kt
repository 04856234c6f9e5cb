package code.ui.main_section_manager

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.support.v4.app.FragmentActivity
import code.data.FileItem
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.ui.main.MainActivity
import code.ui.main_section_manager._self.SectionManagerFragment
import code.ui.main_section_manager.item.MultimediaFragment
import code.utils.Preferences
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

/** Shared steps of the file-manager tests: storage, the main screen on a manager section, waiting. */
object ManagerTestSupport {

    val storage: File get() = Environment.getExternalStorageDirectory()

    fun grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun file(path: String, text: String = "data"): File =
            File(storage, path).apply { parentFile.mkdirs(); writeText(text) }

    fun dir(path: String): File = File(storage, path).apply { mkdirs() }

    /** Idles the main looper with short sleeps until [done] holds (10 s at most). */
    fun waitUntil(seconds: Long = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds)
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)

    /** The main screen opened on drawer entry [navId] (10 = internal storage, 12 = music ...). */
    fun openMain(navId: Int): MainActivity {
        grantStorage()
        // FileProvider keeps the roots it read in a static cache that outlives a test, while
        // Robolectric gives each test a new storage folder: let it read them anew
        (android.support.v4.content.FileProvider::class.java.getDeclaredField("sCache")
                .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Preferences.setDefaultSection(navId)
        Preferences.dismissTutorialDrawerMenu()
        Preferences.dismissTutorialWallpaperInDrawerMenu()
        return Robolectric.buildActivity(MainActivity::class.java, Intent()).also { mainController = it }.setup().get()
    }

    /** The controller of the main screen [openMain] opened last, to recreate it. */
    var mainController: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    fun manager(activity: FragmentActivity): SectionManagerFragment =
            activity.supportFragmentManager.fragments.filterIsInstance<SectionManagerFragment>().first()

    fun page(activity: FragmentActivity): MultimediaFragment? =
            manager(activity).childFragmentManager.findFragmentById(code.R.id.flManagerContainer) as? MultimediaFragment

    fun files(page: MultimediaFragment?): List<FileItem> =
            page?.adapter?.currentItems?.mapNotNull { ((it as? FileItemInfo)?.model as? FileItemWrapper)?.file } ?: emptyList()

    /** Waits until the shown page lists files whose names include [names]. */
    fun waitForNames(activity: FragmentActivity, vararg names: String): MultimediaFragment {
        waitUntil { files(page(activity)).map { it.name }.containsAll(names.toList()) }
        val page = page(activity)
        check(page != null) { "no page shown" }
        return page
    }

    fun position(page: MultimediaFragment, name: String): Int =
            page.adapter!!.currentItems.indexOfFirst { ((it as? FileItemInfo)?.model as? FileItemWrapper)?.file?.name == name }

    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** A media player app on the device that views [types] (mime patterns) from content URIs. */
    fun installViewer(vararg types: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val player = android.content.ComponentName("com.example.player", "com.example.player.ViewActivity")
        pm.addActivityIfNotPresent(player)
        pm.addIntentFilterForActivity(player, android.content.IntentFilter(Intent.ACTION_VIEW).apply {
            types.forEach { addDataType(it) }
            addDataScheme("content")
            addCategory(Intent.CATEGORY_DEFAULT)
        })
    }
}

/** Selects [names] in the shown page as the user does: a long press on the first, taps on the others. */
fun selectFiles(activity: FragmentActivity, vararg names: String): MultimediaFragment {
    val page = ManagerTestSupport.waitForNames(activity, *names)
    page.onItemLongClick(ManagerTestSupport.position(page, names[0]))
    names.drop(1).forEach { page.onItemClick(page.view!!, ManagerTestSupport.position(page, it)) }
    ManagerTestSupport.idle()
    return page
}

/** Taps [buttonId] of the selection bar and opens the FileWorkActivity it starts. */
fun openAction(activity: FragmentActivity, buttonId: Int): code.ui.main_section_manager.workWithFile._self.FileWorkActivity {
    ManagerTestSupport.manager(activity).view!!.findViewById<android.view.View>(buttonId).performClick()
    ManagerTestSupport.idle()
    val intent = ManagerTestSupport.started(activity) ?: error("no activity started")
    lastRequest = intent
    workController = Robolectric.buildActivity(code.ui.main_section_manager.workWithFile._self.FileWorkActivity::class.java, intent).setup()
    val work = workController!!.get()
    ManagerTestSupport.idle()
    return work
}

var lastRequest: Intent? = null

/** The controller of the file work screen [openAction] opened last, to recreate it. */
var workController: org.robolectric.android.controller.ActivityController<code.ui.main_section_manager.workWithFile._self.FileWorkActivity>? = null

/** Hands the finished FileWorkActivity's result back to the main screen, as the system does. */
fun returnResult(main: Activity, work: Activity) {
    val shadow = shadowOf(work)
    shadowOf(main).receiveResult(lastRequest, shadow.resultCode, shadow.resultIntent)
    ManagerTestSupport.idle()
}
