package code.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import code.utils.Preferences
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.apiserver.ApiServer
import java.io.File
import java.util.concurrent.TimeUnit

/** Shared steps of the main screen and settings tests: the API server, the main screen, waiting, dialogs. */
object MainScreenHost {

    /** Starts the API server over [dir] (a copy made by [configData] to change the configuration). */
    fun startServer(dir: File = File("stubs/apiserver-data")): ApiServer {
        val server = ApiServer.start(dir, 0)
        System.setProperty("api.base.url", server.baseUrl)
        return server
    }

    /** A copy of the server's data whose config.json holds [config] (a JSON object text). */
    fun configData(config: String): File {
        val dir = createTempDir("apidata")
        File("stubs/apiserver-data").copyRecursively(dir, overwrite = true)
        File(dir, "config.json").writeText(config)
        return dir
    }

    /** Idles the main looper with short sleeps (for the app's background threads) until [done] holds. */
    fun waitUntil(what: String, seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds)
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(20)
        }
        check(done()) { "timed out waiting for $what" }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)

    /** Marks the drawer tutorial as seen (as after a first start). */
    fun tutorialSeen() {
        Preferences.dismissTutorialDrawerMenu()
        Preferences.dismissTutorialWallpaperInDrawerMenu()
    }

    private val mains = mutableListOf<ActivityController<MainActivity>>()

    /** Destroys the main screens [startMain] opened in this test (the dialogs' shared "attached" flags clear on detach). */
    fun closeMains() {
        mains.filter { it.get().application === RuntimeEnvironment.getApplication() && !it.get().isDestroyed }
                .forEach { it.pause().stop().destroy() }
        mains.clear()
    }

    /** The main screen opened on start section [section] (4 = settings), after the first start unless [firstStart]. */
    fun startMain(section: Int = 4, firstStart: Boolean = false): MainActivity {
        if (!firstStart) tutorialSeen()
        Preferences.setDefaultSection(section)
        // a new start replaces the earlier main screen (its dialogs detach), as on a device
        closeMains()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent()).also { mains += it }.setup().get()
        idle()
        return main
    }

    /** Opens the activity [from] started last, as the system does. */
    fun <T : Activity> launchStarted(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity ?: error("no activity started")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    inline fun <reified T : DialogFragment> dialog(activity: FragmentActivity): T? =
            activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun click(root: View, id: Int) {
        check(root.findViewById<View>(id).performClick()) { "no click listener" }
        idle()
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
