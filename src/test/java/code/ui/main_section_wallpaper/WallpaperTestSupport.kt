package code.ui.main_section_wallpaper

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import code.ui.main.MainActivity
import code.ui.main_section_wallpaper._self.SectionWallpaperFragment
import code.utils.Preferences
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.apiserver.ApiServer
import java.io.File
import java.util.concurrent.TimeUnit

/** Shared steps of the wallpaper tests: the replacement API server, waiting for the app's work, finding views. */
object WallpaperTestSupport {

    /** Starts the API server over [dir] and points the app's REST client at it (read when the app builds it). */
    fun startServer(dir: File = File("stubs/apiserver-data")): ApiServer {
        val server = ApiServer.start(dir, 0)
        System.setProperty("api.base.url", server.baseUrl)
        return server
    }

    /** A copy of the server's data folder that a test may change. */
    fun copyData(): File {
        val dir = createTempDir("apidata")
        File("stubs/apiserver-data").copyRecursively(dir, overwrite = true)
        return dir
    }

    /** Runs the main looper (with short sleeps for the background threads) until [done] holds, 10 s at most. */
    fun waitUntil(seconds: Long = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds)
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            if (done()) return true
            Thread.sleep(30)
        }
        return done()
    }

    /** MainActivity opened on the wallpaper section (the drawer's item 2, kept as the start section). */
    fun openWallpaperSection(): Pair<MainActivity, SectionWallpaperFragment> {
        Preferences.setDefaultSection(2)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var section: SectionWallpaperFragment? = null
        waitUntil { section = activity.supportFragmentManager.fragments.filterIsInstance<SectionWallpaperFragment>().firstOrNull(); section?.view != null }
        return activity to section!!
    }

    inline fun <reified T : Fragment> child(parent: Fragment): T =
            parent.childFragmentManager.fragments.filterIsInstance<T>().first()

    fun list(fragment: Fragment): RecyclerView = fragment.view!!.findViewById(code.R.id.list)
    fun list(activity: FragmentActivity): RecyclerView = activity.findViewById(code.R.id.list)

    /** Lays the list out at a phone's size so its item views exist. */
    fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    /** The texts of the TextViews under [view]. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/** The server's images for [query] (e.g. "sort=-create_date"), read as the app reads them. */
fun fetchImages(server: ApiServer, query: String): ArrayList<code.data.Image> {
    val json = java.net.URL(server.baseUrl + "image?per-page=50&" + query).readText()
    return com.google.gson.Gson().fromJson(json, Array<code.data.Image>::class.java).toCollection(ArrayList())
}

/** The views under [view] showing [text]. */
fun viewsWithText(view: View, text: String): List<View> = when {
    view is TextView && view.text.toString() == text -> listOf(view)
    view is ViewGroup -> (0 until view.childCount).flatMap { viewsWithText(view.getChildAt(it), text) }
    else -> emptyList()
}

/** The request (page, page count, seed) that a list tab's presenter last loaded. */
fun requestOf(fragment: Fragment): code.data.RequestImages? {
    val presenter = fragment.javaClass.getDeclaredMethod("getPresenter").apply { isAccessible = true }.invoke(fragment)
    return presenter.javaClass.getMethod("getRequest").invoke(presenter) as code.data.RequestImages?
}

/**
 * Storage access granted, with Pictures under the external storage root as on a device (Robolectric keeps the
 * public folders apart from getExternalStorageDirectory, which the app's storage checks compare against).
 */
fun grantStorage() {
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
            .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).parentFile.toPath())
    shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
}

/** The tutorial's spotlight layer over [activity], when one is shown. */
fun spotlight(activity: android.app.Activity): ViewGroup? = (activity.window.decorView as ViewGroup).let { decor ->
    (0 until decor.childCount).map { decor.getChildAt(it) }.firstOrNull { it.javaClass.name == "com.takusemba.spotlight.SpotlightView" } as ViewGroup?
}
