/*
 * Opens the wallpaper detail screen with an intent like the one the New tab sends, then checks it
 * against a local API server. The checks cover swiping, the info panel with tags and similar
 * images, loading the page before, the favourite toggle, downloading with an md5 check, setting a
 * wallpaper, sharing and the one-time tutorial. Every test first fetches its image list from the
 * server, so expectations follow the served data. It then drives the screen through menu clicks
 * and polls for the results, which arrive asynchronously.
 */
package code.ui.main_section_wallpaper.wallpaper_detail

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.support.v4.view.ViewPager
import code.data.Image
import code.data.ImageTag
import code.data.RequestImages
import code.data.adapters.PhotosPagerAdapter
import code.data.adapters.wallpaper.IWallPaperItem
import code.ui.main_section_wallpaper.WallpaperTestSupport.startServer
import code.ui.main_section_wallpaper.WallpaperTestSupport.texts
import code.ui.main_section_wallpaper.WallpaperTestSupport.waitUntil
import code.ui.main_section_wallpaper.fetchImages
import code.ui.main_section_wallpaper.grantStorage
import code.ui.main_section_wallpaper.spotlight
import code.ui.main_section_wallpaper.viewsWithText
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerActivity
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperActivity
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DetailImageActivityTest {

    /**
     * Set by each test so stop can shut it down; null if no server was started.
     */
    private var server: ApiServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    /** The detail screen as the New tab opens it: the tapped image among the tab's images. */
    private fun openDetail(images: ArrayList<Image>, index: Int = 0, request: RequestImages = RequestImages(IWallPaperItem.From.NEW, page = 1)): DetailImageActivity {
        // The extras carry the tapped image, the list it sits in and the request that produced
        // that list; index must lie within images.
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailImageActivity::class.java)
                .putExtra("IMAGE_ITEM", images[index])
                .putParcelableArrayListExtra("LIST_IMAGES", images)
                .putExtra("REQUEST_IMAGES", request)
        // setup() takes the activity through create, start and resume; the fixed wait that follows
        // lets its first loads finish before a test reads views.
        val activity = Robolectric.buildActivity(DetailImageActivity::class.java, intent).setup().get()
        waitUntil(2) { false }
        return activity
    }

    @Test
    fun detailShowsTheImageSwipesAndListsItsInfoTagsAndSimilarImages() {
        val server = startServer().also { server = it }
        val images = fetchImages(server, "sort=-create_date")
        val activity = openDetail(images)
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // The pager gets one page for each image passed in.
        assertEquals(10, pager.adapter!!.count)
        val info = activity.findViewById<android.view.View>(R.id.infoView)
        // Owl at night (Li Wei, tag "night"); similar by tag: Night city.
        assertTrue(waitUntil { texts(info).any { it.contains("Li Wei") } && viewsWithText(info, "night").isNotEmpty() })
        // The licence line is matched by its host only.
        assertTrue(texts(info).any { it.contains("creativecommons.org") })
        val similar = info.findViewById<android.support.v7.widget.RecyclerView>(code.R.id.listSimilarImages)
        // The similar list fills in on its own after the info, so it is polled for separately.
        assertTrue(waitUntil { similar.adapter!!.itemCount == 2 })

        // Moving the pager makes the info panel follow the new current image.
        pager.currentItem = 1
        // Red fox, by Anna Berg.
        assertTrue(waitUntil { texts(info).any { it.contains("Anna Berg") } })

        // Tapping a tag opens the search screen with that tag; the tag shown as "red" carries id 5
        // in the served data.
        viewsWithText(info, "red").first().performClick()
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(SearchWallpaperActivity::class.java.name, search.component!!.className)
        assertEquals(5L, search.getParcelableExtra<ImageTag>("SEARCH_TAG")!!.tagId)
    }

    @Test
    fun theFirstImageOfAPageLoadsThePageBeforeAndStaysShown() {
        val server = startServer().also { server = it }
        // Page 2 of five images a page.
        val images = ArrayList(fetchImages(server, "sort=-create_date").subList(5, 10))
        // Opening on the first image of page 2 makes the screen load page 1 in front of it.
        val activity = openDetail(images, request = RequestImages(IWallPaperItem.From.NEW, page = 2, perPage = 5))
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // Five images from page 1 are added to the five passed in.
        assertTrue(waitUntil { pager.adapter!!.count == 10 })
        // After the prepend, the current item must have moved forward by five so the same image
        // stays on screen.
        assertEquals(images[0].imageId, (pager.adapter as PhotosPagerAdapter).getImages()[pager.currentItem].imageId)
    }

    @Test
    fun favouriteToggleIsStoredAndReadBack() {
        val server = startServer().also { server = it }
        val images = fetchImages(server, "sort=-create_date")
        val activity = openDetail(images)
        // The assertion reads the test's own list, so it passes only while the screen toggles the
        // same Image objects the intent carried.
        shadowOf(activity).clickMenuItem(R.id.action_favorite)
        assertTrue(images[0].favorite)
        // Gives the stored favourite time to be written before a new screen reads it.
        waitUntil(2) { false }
        // A new screen on the same image reads the stored favourite back.
        val again = openDetail(fetchImages(server, "sort=-create_date"))
        // The list is fetched anew from the server, so a true flag here comes from the screen
        // reading its stored favourite.
        assertTrue(waitUntil { (again.findViewById<ViewPager>(R.id.viewPager).adapter as code.data.adapters.PhotosPagerAdapter).images[0].favorite })
        // A second click turns the favourite off; the third screen checks that the removal was
        // stored too.
        shadowOf(again).clickMenuItem(R.id.action_favorite)
        waitUntil(2) { false }
        val third = openDetail(fetchImages(server, "sort=-create_date"))
        waitUntil(2) { false }
        assertFalse((third.findViewById<ViewPager>(R.id.viewPager).adapter as code.data.adapters.PhotosPagerAdapter).images[0].favorite)
    }

    @Test
    fun downloadSavesTheCheckedFileCountsItAndNotifies() {
        val server = startServer().also { server = it }
        val images = fetchImages(server, "sort=-create_date")
        // Storage permission is granted before opening, because the download writes into the
        // downloaded-wallpaper folder.
        grantStorage()
        val activity = openDetail(images)
        shadowOf(activity).clickMenuItem(R.id.action_download)
        // The saved file is named after the image's hash and extension.
        val saved = File(StorageTools.getDownloadedWallpaperDiePath(), "${images[0].hash}.${images[0].ext}")
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.text_success_downloaded) })
        // The hash field is the file's md5, so comparing it with FileTools.getMD5 checks the bytes
        // that were saved.
        assertEquals(images[0].hash, FileTools.getMD5(saved.path))
        val notifications = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertTrue(notifications.isNotEmpty())
        // The push-download call counted it.
        assertTrue(waitUntil { fetchImages(server, "search[imageIds]=[10]")[0].downloadCount == images[0].downloadCount + 1 })
    }

    @Test
    fun downloadWithAWrongHashIsReportedAsFailed() {
        val server = startServer().also { server = it }
        val images = fetchImages(server, "sort=-create_date")
        // An md5 that the served file doesn't have.
        val listed = images.map { Image(it.imageId, name = it.name, hash = "0".repeat(32), ext = it.ext, img = it.img, imgThumb = it.imgThumb) }
        grantStorage()
        val activity = openDetail(ArrayList(listed))
        shadowOf(activity).clickMenuItem(R.id.action_download)
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.message_error_and_retry) })
        // A failed download posts no notification, unlike the successful one.
        assertTrue(shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.isEmpty())
    }

    @Test
    fun setAsWallpaperDownloadsAndOpensTheInstaller() {
        val server = startServer().also { server = it }
        val images = fetchImages(server, "sort=-create_date")
        grantStorage()
        val activity = openDetail(images)
        shadowOf(activity).clickMenuItem(R.id.action_set_wallpaper)
        var next: Intent? = null
        // The installer starts only after the download ends, so this polls; the assignment inside
        // the condition keeps the intent that ended the wait.
        assertTrue(waitUntil { next = shadowOf(activity).nextStartedActivity; next != null })
        assertEquals(ImageInstallerActivity::class.java.name, next!!.component!!.className)
        // IMAGE_PATH must name a file that already exists when the installer starts.
        assertTrue(File(next!!.getStringExtra("IMAGE_PATH")!!).isFile)
    }

    @Test
    fun shareSendsTheImageWithTheStoreLink() {
        val server = startServer().also { server = it }
        val images = fetchImages(server, "sort=-create_date")
        val activity = openDetail(images)
        shadowOf(activity).clickMenuItem(R.id.action_sharing)
        var chooser: Intent? = null
        assertTrue(waitUntil { chooser = shadowOf(activity).nextStartedActivity; chooser != null })
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The text must carry the store page for this app's own package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/details?id=" + activity.packageName))
        val uri = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        // The shared content URI must give the same bytes as the image's thumbnail URL, so the
        // thumbnail is what gets shared.
        assertArrayEquals(java.net.URL(images[0].imgThumb).readBytes(), activity.contentResolver.openInputStream(uri)!!.readBytes())
    }

    @Test
    fun detailTutorialShowsItsTargetsOnceThenNotAgain() {
        val server = startServer().also { server = it }
        val images = fetchImages(server, "sort=-create_date")
        val first = openDetail(images)
        // The tutorial appears some time after the screen opens, so it is polled for.
        assertTrue(waitUntil { spotlight(first) != null })
        assertTrue(texts(spotlight(first)!!).contains(first.getString(R.string.tutorial_wallpaper_detail_add_to_favorite_text)))
        // The same images on a second screen; once shown, the tutorial must not come back.
        val second = openDetail(images)
        waitUntil(2) { false }
        assertNull(spotlight(second))
    }

}
