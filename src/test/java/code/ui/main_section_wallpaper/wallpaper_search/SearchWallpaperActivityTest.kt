/*
 * Checks the wallpaper search screen against a local API server that is started before and stopped
 * after each test. A submitted text query must list the images that match it by name or tag. A tag
 * passed in the SEARCH_TAG extra must list that tag's images. Results are compared by image id in
 * adapter order, so the server's ordering is part of each check.
 */
package code.ui.main_section_wallpaper.wallpaper_search

import android.content.Intent
import code.data.ImageTag
import code.data.adapters.wallpaper.ItemPictureInfo
import code.ui.main_section_wallpaper.WallpaperTestSupport.list
import code.ui.main_section_wallpaper.WallpaperTestSupport.startServer
import code.ui.main_section_wallpaper.WallpaperTestSupport.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.apiserver.ApiServer

@RunWith(RobolectricTestRunner::class)
class SearchWallpaperActivityTest {

    private lateinit var server: ApiServer

    @Before
    fun start() {
        server = startServer()
    }

    @After
    fun stop() = server.stop()

    private fun shownIds(activity: SearchWallpaperActivity): List<Long> {
        // This adapter is read as a FlexibleAdapter; every item must be an ItemPictureInfo, or the
        // cast throws.
        val adapter = list(activity).adapter as eu.davidea.flexibleadapter.FlexibleAdapter<*>
        return (0 until adapter.itemCount).map { (adapter.getItem(it) as ItemPictureInfo).model!!.image!!.imageId }
    }

    @Test
    fun searchByTextShowsTheMatchingImages() {
        val activity = Robolectric.buildActivity(SearchWallpaperActivity::class.java).setup().get()
        // Calls the query listener directly instead of typing into a search view.
        activity.onQueryTextSubmit("red")
        // "Red brick wall" and "Red fox" (name and tag).
        assertTrue(waitUntil { list(activity).adapter?.itemCount == 2 })
        assertEquals(listOf(5L, 9L), shownIds(activity))
    }

    @Test
    fun searchByTagShowsTheTaggedImages() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchWallpaperActivity::class.java)
                .putExtra("SEARCH_TAG", ImageTag(4, "night"))
        val activity = Robolectric.buildActivity(SearchWallpaperActivity::class.java, intent).setup().get()
        assertTrue(waitUntil { list(activity).adapter?.itemCount == 2 })
        assertEquals(listOf(4L, 10L), shownIds(activity))
    }
}
