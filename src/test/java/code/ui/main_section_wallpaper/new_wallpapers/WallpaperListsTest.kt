/*
 * Drives the wallpaper section against a local API server. The first test checks that the New,
 * Best and Random tabs list images in the same order the server returns for each tab's sort, and
 * that tapping a row opens the detail screen with that image and the tab's images. The second test
 * checks that endless scrolling asks for the next page only while pages remain. Each test starts
 * its own server and keeps it in server, so the @After hook can shut it down.
 */
package code.ui.main_section_wallpaper.new_wallpapers

import android.support.v4.view.ViewPager
import code.data.Image
import code.data.adapters.base.FlexibleModelAdapter
import code.data.adapters.wallpaper.ItemPictureInfo
import code.ui.main_section_wallpaper.WallpaperTestSupport.child
import code.ui.main_section_wallpaper.WallpaperTestSupport.copyData
import code.ui.main_section_wallpaper.WallpaperTestSupport.layout
import code.ui.main_section_wallpaper.WallpaperTestSupport.list
import code.ui.main_section_wallpaper.WallpaperTestSupport.openWallpaperSection
import code.ui.main_section_wallpaper.WallpaperTestSupport.startServer
import code.ui.main_section_wallpaper.WallpaperTestSupport.waitUntil
import code.ui.main_section_wallpaper.best.WallpaperBestItemFragment
import code.ui.main_section_wallpaper.fetchImages
import code.ui.main_section_wallpaper.requestOf
import code.ui.main_section_wallpaper.random.WallpaperRandomItemFragment
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImageActivity
import android.support.v4.app.Fragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.apiserver.ApiServer
import vom.cleanfm.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WallpaperListsTest {

    /**
     * Set by each test so stop can shut it down; it stays null if a test fails before a server
     * starts.
     */
    private var server: ApiServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    /**
     * Reads image ids in adapter order. Every item is cast to ItemPictureInfo, so an item of
     * another type makes the cast throw.
     */
    private fun shownIds(fragment: Fragment): List<Long> {
        val adapter = list(fragment).adapter as FlexibleModelAdapter<*>
        return (0 until adapter.itemCount).map { (adapter.getItem(it) as ItemPictureInfo).model!!.image!!.imageId }
    }

    @Test
    fun newBestAndRandomTabsShowTheServersOrderAndATapOpensTheDetail() {
        val server = startServer().also { server = it }
        val (activity, section) = openWallpaperSection()
        val pager = section.view!!.findViewById<ViewPager>(R.id.pager)
        // The pager opens on page 1, the New tab; pages 2 and 3 hold Best and Random, as the
        // switches below show.
        assertEquals(1, pager.currentItem)
        val newTab = child<WallpaperNewItemFragment>(section)
        assertTrue(waitUntil { list(newTab).adapter?.itemCount == 10 })
        // The expected order is fetched straight from the server with the sort each tab should
        // use, so the check follows whatever images the server holds.
        assertEquals(fetchImages(server, "sort=-create_date").map { it.imageId }, shownIds(newTab))

        pager.currentItem = 2
        val best = child<WallpaperBestItemFragment>(section)
        assertTrue(waitUntil { list(best).adapter?.itemCount == 10 })
        assertEquals(fetchImages(server, "sort=-download_count").map { it.imageId }, shownIds(best))

        pager.currentItem = 3
        val random = child<WallpaperRandomItemFragment>(section)
        assertTrue(waitUntil { list(random).adapter?.itemCount == 10 })
        // The Random tab picks its own seed, which must fall in 1..499; reading it back from the
        // tab's request lets the test ask the server for the same order.
        val seed = requestOf(random)!!.random
        assertTrue(seed in 1..499)
        assertEquals(fetchImages(server, "sort=random&random=$seed").map { it.imageId }, shownIds(random))

        pager.currentItem = 1
        // The condition never holds, so this call only returns when waitUntil gives up, leaving
        // the tab switch time to settle before layout.
        waitUntil(1) { false }
        layout(list(newTab))
        // Child 2 is compared with adapter item 2, which holds while the list's first row is its
        // first child view.
        list(newTab).getChildAt(2).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(DetailImageActivity::class.java.name, opened.component!!.className)
        assertEquals(shownIds(newTab)[2], opened.getParcelableExtra<Image>("IMAGE_ITEM")!!.imageId)
        // The detail screen receives all 10 images of the tab, not only the tapped one.
        assertEquals(10, opened.getParcelableArrayListExtra<Image>("LIST_IMAGES")!!.size)
    }

    @Test
    fun endlessScrollLoadsTheNextPageAndStopsAtTheLast() {
        // 60 images: page 1 holds 50, page 2 the other 10.
        val data = copyData()
        // Appends images 11 to 60 to the copied index. The regex matches the closing ] and } at
        // the end of the file and places the new objects before them, so the file must end that
        // way.
        val index = File(data, "index.json")
        // Each added image has its own id and a create_date that grows with the id, so higher ids
        // sort first under -create_date.
        val extra = (11..60).joinToString(",") {
            """{"image_id": $it, "file": "forest.png", "name": "Forest $it", "category_id": 1, "tags": [1], "author": "A", "license_url": "", "create_date": ${1600000000 + it}, "download_count": 0, "comments": ""}"""
        }
        index.writeText(index.readText().replace(Regex("""\]\s*}\s*$"""), ", $extra ] }"))
        server = startServer(data)
        val (_, section) = openWallpaperSection()
        val newTab = child<WallpaperNewItemFragment>(section)
        val list = list(newTab)
        assertTrue(waitUntil { list.adapter?.itemCount == 50 })
        // 60 images at 50 a page give ceil(60 / 50) = 2 pages.
        assertEquals(2, requestOf(newTab)!!.pageCount)

        // Scrolling to the last loaded row, 49, and laying out is what triggers the request for
        // page 2.
        list.scrollToPosition(49)
        layout(list)
        assertTrue(waitUntil { list.adapter?.itemCount == 60 })
        assertEquals(2, requestOf(newTab)!!.page)
        // Past the last page nothing more is asked for.
        list.scrollToPosition(59)
        layout(list)
        // Waits out the timeout so any further request would have landed before the counts are
        // checked.
        waitUntil(2) { false }
        assertEquals(60, list.adapter?.itemCount)
        assertEquals(2, requestOf(newTab)!!.page)
        // Loading must be cleared once the last page is in, or the tab would look busy forever.
        assertEquals(false, newTab.loading)
    }
}
