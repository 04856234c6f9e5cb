/*
 * Checks that actions taken in DetailImageActivity, marking a favourite or downloading, show up as
 * rows in the wallpaper section's Favorites and History tabs. Each test fetches the newest-first
 * image list from a local ApiServer and opens the detail screen on it. It acts on one or two
 * pages, moving the ViewPager between menu clicks. It then opens the section on the matching tab.
 * The records outlive the detail screen, so the tab lists show that they were saved.
 */
package code.ui.main_section_wallpaper.favorite

import android.Manifest
import android.app.Application
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import code.data.Image
import code.data.RequestImages
import code.data.adapters.base.FlexibleModelAdapter
import code.data.adapters.wallpaper.IWallPaperItem
import code.data.adapters.wallpaper.ItemHistoryInfo
import code.data.adapters.wallpaper.ItemPictureInfo
import code.ui.main_section_wallpaper.WallpaperTestSupport.child
import code.ui.main_section_wallpaper.WallpaperTestSupport.layout
import code.ui.main_section_wallpaper.WallpaperTestSupport.list
import code.ui.main_section_wallpaper.WallpaperTestSupport.openWallpaperSection
import code.ui.main_section_wallpaper.WallpaperTestSupport.startServer
import code.ui.main_section_wallpaper.WallpaperTestSupport.waitUntil
import code.ui.main_section_wallpaper.fetchImages
import code.ui.main_section_wallpaper.grantStorage
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemFragment
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.apiserver.ApiServer
import vom.cleanfm.R

@RunWith(RobolectricTestRunner::class)
class FavoritesAndHistoryTest {

    /**
     * Nullable because each test starts its own server; stop() skips the call when none was
     * started.
     */
    private var server: ApiServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    /**
     * The extras give the first image to show, the whole list the pager moves through, and the
     * request it was loaded with; the two-second pause lets the screen finish its startup work.
     */
    private fun openDetail(images: ArrayList<Image>): DetailImageActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailImageActivity::class.java)
                .putExtra("IMAGE_ITEM", images[0])
                .putParcelableArrayListExtra("LIST_IMAGES", images)
                .putExtra("REQUEST_IMAGES", RequestImages(IWallPaperItem.From.NEW, page = 1))
        val activity = Robolectric.buildActivity(DetailImageActivity::class.java, intent).setup().get()
        waitUntil(2) { false }
        return activity
    }

    /**
     * The type parameter is not used; each adapter item is mapped through id, and a null item
     * fails the test.
     */
    private fun <T> shown(fragment: Fragment, id: (Any) -> Long): List<Long> {
        val adapter = list(fragment).adapter as FlexibleModelAdapter<*>
        return (0 until adapter.itemCount).map { id(adapter.getItem(it)!!) }
    }

    @Test
    fun favouritesMarkedInTheDetailAreListedInTheFavoritesTab() {
        val server = startServer().also { server = it }
        val detail = openDetail(fetchImages(server, "sort=-create_date"))
        shadowOf(detail).clickMenuItem(R.id.action_favorite)
        waitUntil(1) { false }
        // Moving to page 2 makes the second favourite a different image from the first.
        detail.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        waitUntil(1) { false }
        shadowOf(detail).clickMenuItem(R.id.action_favorite)
        waitUntil(2) { false }

        val (_, section) = openWallpaperSection()
        // Index 4 of the section pager is the tab whose fragment, WallpaperFavoriteItemFragment,
        // is read next.
        section.view!!.findViewById<ViewPager>(R.id.pager).currentItem = 4
        val favorites = child<WallpaperFavoriteItemFragment>(section)
        assertTrue(waitUntil { list(favorites).adapter?.itemCount == 2 })
        // Newest record first: Sand (8), then Owl at night (10).
        assertEquals(listOf(8L, 10L), shown<ItemPictureInfo>(favorites) { (it as ItemPictureInfo).model!!.image!!.imageId })
    }

    @Test
    fun downloadedImagesAreListedInTheHistoryTabNewestFirstAndCanBeRemoved() {
        val server = startServer().also { server = it }
        // Downloading needs storage permission and a Pictures folder under the external storage
        // root.
        grantStorage()
        val detail = openDetail(fetchImages(server, "sort=-create_date"))
        val done = detail.getString(R.string.text_success_downloaded)
        shadowOf(detail).clickMenuItem(R.id.action_download)
        // Waiting until the success toast is the only one shown confirms the first download
        // finished before the pager moves.
        assertTrue(waitUntil { ShadowToast.shownToastCount() == 1 && ShadowToast.getTextOfLatestToast() == done })
        Thread.sleep(20)
        detail.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        waitUntil(1) { false }
        shadowOf(detail).clickMenuItem(R.id.action_download)
        assertTrue(waitUntil { ShadowToast.shownToastCount() == 2 })
        waitUntil(1) { false }

        val (_, section) = openWallpaperSection()
        section.view!!.findViewById<ViewPager>(R.id.pager).currentItem = 5
        val history = child<WallpaperHistoryItemFragment>(section)
        val list = list(history)
        assertTrue(waitUntil { list.adapter?.itemCount == 2 })
        val ids = { shown<ItemHistoryInfo>(history) { (it as ItemHistoryInfo).model!!.image!!.imageId } }
        // Page 0 was downloaded first and page 1 second, so newest first puts the page-1 image (9)
        // ahead of the page-0 image (10).
        assertEquals(listOf(9L, 10L), ids())

        // Layout creates the row views, so the first row's remove button exists to be clicked.
        layout(list)
        list.getChildAt(0).findViewById<android.view.View>(R.id.removeHistoryItemBtn).performClick()
        assertTrue(waitUntil { list.adapter?.itemCount == 1 })
        assertEquals(listOf(10L), ids())
    }
}
