/*
 * Shows one wallpaper category as three pager pages: new, best and random, each built from the
 * category id in the launch intent. If that id is missing, the screen closes. A tab click moves
 * the pager, and every page change runs onTabSelected, which syncs the tab, notifies the page's
 * ITabView and tracks an event. The page being left gets onTabReselected through onTabHidden.
 * Pages receive this activity as their OnActionListener, so they can show a retry Snackbar; only
 * the latest one is kept, and it is dismissed on each tab change.
 */
package code.ui.main_section_wallpaper.category_detail

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuItem
import android.view.View

import code.data.adapters.base.CommonFragmentPagerAdapter
import code.data.adapters.wallpaper.OnActionListener
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.PresenterActivity
import code.ui.main_section_wallpaper.best.WallpaperBestItemFragment
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemFragment
import code.ui.main_section_wallpaper.random.WallpaperRandomItemFragment
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ITabView
import code.utils.tools.Tools

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_category_detail_wallpaper.*

import vom.cleanfm.R

class DetailCategoryActivity : PresenterActivity(),
    DetailCategoryContract.View,
    OnActionListener {

    companion object {

        /**
         * The intent is built from the application context and passes both extras. objContext is
         * handed to Tools.startActivityForResult with the IMAGE_DETAIL_ACTIVITY request code.
         */
        fun open(objContext: Any, categoryId: Long?, categoryName: String) {
            Tools.log(DetailCategoryActivity::class.java.simpleName, "open()")
            val intent = Intent(Res.getAppContext(), DetailCategoryActivity::class.java)
                .putExtra("CATEGORY_ID", categoryId)
                .putExtra("CATEGORY_NAME", categoryName)
            Tools.startActivityForResult(objContext, intent, ActivityRequestCode.IMAGE_DETAIL_ACTIVITY.code)
        }

    }

    @Inject
    lateinit var presenter: DetailCategoryPresenter

    /**
     * Holds the three pages in order; positions 0 to 2 index both the pages and their titles in
     * onTabSelected and onTabHidden.
     */
    private var pagerAdapter: CommonFragmentPagerAdapter? = null
    private var isUpdatingTab = false

    private var snackbar: Snackbar? = null

    override fun createPresenter(): BaseContract.Presenter<*> = presenter
    override fun getLogTag(): String = tag
    private val tag: String = DetailCategoryActivity::class.java.simpleName
    override val layoutId: Int get() = R.layout.activity_category_detail_wallpaper

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The let block ends with setTitle, which returns Unit rather than null, so finish runs
        // only when categoryId itself is null.
        categoryId?.let { categoryId ->
            pagerAdapter = CommonFragmentPagerAdapter(supportFragmentManager)
            pagerAdapter?.addFragment(WallpaperNewItemFragment.newInstance(categoryId, this))
            pagerAdapter?.addFragment(WallpaperBestItemFragment.newInstance(categoryId, this))
            pagerAdapter?.addFragment(WallpaperRandomItemFragment.newInstance(categoryId, this))

            tabs?.setupWithViewPager(pager)
            pager?.adapter = pagerAdapter

            // The page-change listener is added below, so the first page's notification and
            // tracking are triggered here by hand.
            onTabSelected(0)

            // Trace of a tap on tab 2: setCurrentItem(2) fires onPageSelected(2), which calls
            // onTabSelected(2). Its select() then hits an already-selected tab, which reaches only
            // the empty onTabReselected, so there is no loop.
            tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {}
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // The page being left is told through onTabHidden, which calls its
                    // onTabReselected.
                    tab?.let {
                        onTabHidden(it.position)
                    }
                }
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.let {
                        pager?.setCurrentItem(tab.position, true)
                    }
                }
            })

            pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(i: Int) {
                    onTabSelected(i)
                }
            })

            setTitle(categoryName)
        } ?: run {
            finish()
        }

    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.log(getLogTag(), "onCreateOptionsMenu()")
        // Nothing is inflated here; returning true still lets the menu be shown.
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.log(getLogTag(), "onOptionsItemSelected()")
        return when (item?.itemId) {
            // The toolbar's up arrow acts like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        Tools.log(getLogTag(), "onPrepareOptionsMenu()")
        return super.onPrepareOptionsMenu(menu)
    }

    override fun sendEvent() {
        Tools.trackEvent(application, this, Action.action, Bundle().apply {
            putString("screenName", ScreenName.screenName)
            putString("category", Category.category)
            putString("label", ScreenName.screenName)
        })
    }

    /**
     * Pages call this to offer a retry. The old snackbar is dismissed first, so at most one is
     * shown. Nothing appears if the content view can't be found, and tapping retry runs the page's
     * callback.
     */
    override fun onAction(message: String, callback: () -> Unit) {
        dismissSnackbar()
        findViewById<View?>(android.R.id.content)?.let {
            snackbar = Snackbar.make(it, message, Snackbar.LENGTH_LONG)
                .setAction(R.string.btn_retry) {
                    callback()
                }
            snackbar?.show()
        }
    }

    //____________________________________________________________ Others

    private fun onTabSelected(i: Int) {
        isUpdatingTab = true
        // Selecting a tab that is already selected only reaches the empty onTabReselected handler.
        tabs?.getTabAt(i)?.select()
        isUpdatingTab = false

        dismissSnackbar()
        (pager?.adapter as? CommonFragmentPagerAdapter)?.let {
            (it.getItem(i) as? ITabView)?.let {
                it.onTabSelected()
            }
        }
        // For category Nature on page 1, the label is screenName + " Nature " + that page's title.
        // A null title becomes the text "null", and any failure while tracking is swallowed.
        try {
            val label = ScreenName.screenName + " " + categoryName + " " + pagerAdapter?.getPageTitle(i)?.toString()
            Tools.trackEvent(application, this, Action.action, Bundle().apply {
                putString("screenName", label)
                putString("category", Category.category)
                putString("label", label)
            })
        } catch (e: Throwable) {}
    }

    private fun onTabHidden(i: Int) {
        // Errors while dismissing the snackbar or notifying the page are swallowed.
        try {
            dismissSnackbar()
            (pager?.adapter as? CommonFragmentPagerAdapter)?.let {
                (it.getItem(i) as? ITabView)?.let {
                    it.onTabReselected()
                }
            }
        } catch (e: Throwable) {}
    }

    private fun dismissSnackbar() {
        snackbar?.dismiss()
    }

    //____________________________________________________________ Extras

    private var categoryId: Long? = null
        get() {
            // The value is read once and cached. With no extras it stays null; if the extras lack
            // the key, Bundle.getLong gives 0.
            if (field == null) {
                field = intent?.extras?.getLong("CATEGORY_ID")
            }
            return field
        }

    private var categoryName = ""
        get() {
            // The empty string doubles as "not read yet", so an empty or missing name is looked up
            // again on every access.
            if (field == "") {
                field = intent?.extras?.getString("CATEGORY_NAME", "") ?: ""
            }
            return field
        }

}
