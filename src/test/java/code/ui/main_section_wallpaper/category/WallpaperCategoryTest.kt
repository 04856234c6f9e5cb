/*
 * Checks the wallpaper section's category tab and its first-run tutorial against a local ApiServer
 * that each test starts before and stops after. The category test follows data from the server's
 * JSON into the list. It then follows a click through to DetailCategoryActivity and that screen's
 * list of the chosen category's images. The tutorial test follows the spotlight layer across two
 * launches, and the second launch relies on state saved by the first.
 */
package code.ui.main_section_wallpaper.category

import code.data.adapters.base.FlexibleModelAdapter
import code.data.adapters.wallpaper.ItemPictureInfo
import code.ui.main_section_wallpaper.WallpaperTestSupport.child
import code.ui.main_section_wallpaper.WallpaperTestSupport.layout
import code.ui.main_section_wallpaper.WallpaperTestSupport.list
import code.ui.main_section_wallpaper.WallpaperTestSupport.openWallpaperSection
import code.ui.main_section_wallpaper.WallpaperTestSupport.startServer
import code.ui.main_section_wallpaper.WallpaperTestSupport.texts
import code.ui.main_section_wallpaper.WallpaperTestSupport.waitUntil
import code.ui.main_section_wallpaper.category_detail.DetailCategoryActivity
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemFragment
import code.ui.main_section_wallpaper.spotlight
import code.utils.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.apiserver.ApiServer

@RunWith(RobolectricTestRunner::class)
class WallpaperCategoryTest {

    /**
     * Started fresh for each test, so no server state passes from one test to the next.
     */
    private lateinit var server: ApiServer

    @Before
    fun start() {
        server = startServer()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun categoryTabShowsTheServersCategoriesAndATapOpensTheCategorysImages() {
        val (activity, section) = openWallpaperSection()
        val categories = child<WallpaperCategoryItemFragment>(section)
        val list = list(categories)
        // waitUntil returns false on timeout instead of throwing, so each wait that must succeed
        // is wrapped in assertTrue.
        assertTrue(waitUntil { list.adapter?.itemCount == 4 })
        layout(list)
        // childCount covers only laid-out rows, so this names list relies on all four categories
        // fitting in the 1920-pixel area.
        val names = (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
        assertEquals(listOf("Nature", "City", "Abstract", "Animals"), names)
        val first = (list.adapter as FlexibleModelAdapter<*>).getItem(0) as ItemPictureInfo
        // Preview links must be built on the server's base address, so the thumbnails come from
        // the same server as the list.
        assertTrue(first.model!!.category!!.previewUrl.startsWith(server.baseUrl + "files/thumbs/"))

        list.getChildAt(1).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(DetailCategoryActivity::class.java.name, opened.component!!.className)

        // The recorded intent is replayed into a new activity, so its extras decide the title and
        // which category's images load.
        val detail = Robolectric.buildActivity(DetailCategoryActivity::class.java, opened).setup().get()
        assertEquals("City", detail.title.toString())
        val newTab = detail.supportFragmentManager.fragments.filterIsInstance<WallpaperNewItemFragment>().first()
        // City holds "Red brick wall" (newer) and "Night city".
        assertTrue(waitUntil { list(newTab).adapter?.itemCount == 2 })
        val adapter = list(newTab).adapter as FlexibleModelAdapter<*>
        assertEquals(listOf(5L, 4L), (0 until 2).map { (adapter.getItem(it) as ItemPictureInfo).model!!.image!!.imageId })
    }

    @Test
    fun mainTutorialShowsItsTabStepsOnceThenNotAgain() {
        // Both drawer tutorials are marked done first, so the wallpaper section's own steps are
        // the ones shown.
        Preferences.dismissTutorialDrawerMenu()
        Preferences.dismissTutorialWallpaperInDrawerMenu()
        val (activity, section) = openWallpaperSection()
        assertTrue(waitUntil { spotlight(activity) != null })
        assertTrue(texts(spotlight(activity)!!).contains(activity.getString(vom.cleanfm.R.string.tutorial_wallpaper_main_home_text)))
        spotlight(activity)!!.findViewById<android.view.View>(code.R.id.btnNext).performClick()
        assertTrue(waitUntil { spotlight(activity) == null })

        // The History tab's step is the last one: its "ok" ends the tutorial.
        section.view!!.findViewById<android.support.design.widget.TabLayout>(code.R.id.tabs).getTabAt(5)!!.select()
        assertTrue(waitUntil { spotlight(activity)?.let { texts(it).contains(activity.getString(vom.cleanfm.R.string.tutorial_wallpaper_main_my_text)) } == true })
        spotlight(activity)!!.findViewById<android.view.View>(code.R.id.btnNext).performClick()
        assertTrue(waitUntil { spotlight(activity) == null })

        val (again, _) = openWallpaperSection()
        // A plain two-second run of the loopers gives a returning tutorial time to appear before
        // the null check.
        waitUntil(2) { false }
        assertNull(spotlight(again))
    }
}
