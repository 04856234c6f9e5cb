/*
 * Hosts the wallpaper section as a tab strip over a pager of six child fragments: category, new,
 * best, random, favorite and history. Tapping a tab moves the pager, and any page change goes
 * through trackTabSelection, which syncs the tab, notifies the child through ITabView, dismisses
 * the snackbar and logs an analytics event. Children report errors through onAction, which shows a
 * retry snackbar, and category page requests through loadCategory, which go to the presenter. When
 * the wallpaper tutorial preference is set, delayed Rx tasks kept in tutorialDelays ask the
 * presenter for tutorial steps, and those steps read tab views back through the ViewOwner getters.
 */
package code.ui.main_section_wallpaper._self

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import code.data.adapters.base.CommonFragmentPagerAdapter
import code.data.adapters.wallpaper.IWallPaperItem
import code.data.adapters.wallpaper.OnActionListener
import code.di.PresenterComponent
import code.ui.base.PresenterFragment
import code.ui.main_section_wallpaper.best.WallpaperBestItemFragment
import code.ui.main_section_wallpaper.category.CategoriesLoader
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemFragment
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemFragment
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemFragment
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemFragment
import code.ui.main_section_wallpaper.random.WallpaperRandomItemFragment
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperActivity
import code.ui.tutorial.wallpaperMain.TutorialWallpaperMainContract
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ITabView
import code.utils.interfaces.ITabWallpapers
import code.utils.tools.Tools

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_section_wallpaper.*

import vom.cleanfm.R

@SuppressLint("ValidFragment")
class SectionWallpaperFragment : PresenterFragment(), OnActionListener,
    SectionWallpaperContract.View,
    CategoriesLoader,
    TutorialWallpaperMainContract.ViewOwner {

    companion object {
        fun newInstance() = SectionWallpaperFragment()
    }

    /**
     * Assigned in initData; until then findTabPosition returns null, so every tutorial tab pair is
     * null.
     */
    private var pagerAdapter: CommonFragmentPagerAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_section_wallpaper

    @Inject
    override lateinit var presenter: SectionWallpaperContract.Presenter

    private val logTag: String = SectionWallpaperFragment::class.java.simpleName
    /**
     * Holds the pending tutorial delays so onDestroyView can dispose them together.
     */
    private val tutorialDelays = CompositeDisposable()
    override fun getLogTag(): String = logTag
    /**
     * Overrides the fragment's own context with the host activity, so it is null whenever the
     * fragment is detached.
     */
    override fun getContext(): Context? = hostActivity
    override fun getFragmentActivity(): FragmentActivity? = activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag onCreateOptionsMenu is never called and the search icon does not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun initData(view: View, savedInstanceState: Bundle?) {
        super.initData(view, savedInstanceState)

        trackScreenView()

        pagerAdapter = CommonFragmentPagerAdapter(childFragmentManager)

        // The order added here fixes the tab positions: category is 0 and history is 5.
        // findTabPosition looks positions up by each child's getWallPaperFrom rather than relying
        // on this order.
        pagerAdapter?.addFragment(WallpaperCategoryItemFragment.newInstance(this, this))
        pagerAdapter?.addFragment(WallpaperNewItemFragment.newInstance(listener = this))
        pagerAdapter?.addFragment(WallpaperBestItemFragment.newInstance(actionListener = this))
        pagerAdapter?.addFragment(WallpaperRandomItemFragment.newInstance(listener = this))
        pagerAdapter?.addFragment(WallpaperFavoriteItemFragment.newInstance(listener = this))
        pagerAdapter?.addFragment(WallpaperHistoryItemFragment.newInstance(this))

        // TabLayout follows the pager's adapter, so the tabs are built from the page titles once
        // the adapter is assigned on the next line.
        tabs?.setupWithViewPager(pager)
        pager?.adapter = pagerAdapter

        // Selects and reports, at startup, the page whose index equals the NEW source's code.
        trackTabSelection(IWallPaperItem.From.NEW.code)

        tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            // A tap scrolls the pager with animation, and the resulting page change then runs
            // trackTabSelection.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    pager?.setCurrentItem(it.position, true)
                    tryShowTabsTutorial(it)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    // The child leaving focus is told through onTabReselected, which
                    // notifyTabUnselected calls.
                    this@SectionWallpaperFragment.notifyTabUnselected(it.position)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Swipes and taps both end here, so each visible page change is logged once.
            override fun onPageSelected(position: Int) {
                this@SectionWallpaperFragment.trackTabSelection(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        tryShowTutorial()
    }

    override fun onStop() {
        Tools.log(logTag, "onStop()")
        // Dismissed here so a retry snackbar does not stay after the screen stops.
        dismissSnackbar()
        super.onStop()
    }

    override fun getFragmentName(): String = Res.getString(R.string.text_wallpapers)

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onBindViews() {
        // Registers this fragment with the presenter, which then calls back into
        // getFragmentActivity and getViewOwner.
        presenter.attachView(this)
    }

    /**
     * Logs the section as a whole, with screenName and label both set to the wallpapers screen
     * name.
     */
    private fun trackScreenView() {
        Tools.trackEvent(
            application = activity?.application,
            activity = activity,
            event = Action.openScreen(),
            bundle = Bundle().apply {
                putString("screenName", ScreenName.wallpapers())
                putString("category", Category.screen())
                putString("label", ScreenName.wallpapers())
            }
        )
    }

    private var snackbar: Snackbar? = null

    val hostActivity: FragmentActivity?
        get() = activity

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Adds one always-visible search icon with id 1 and an empty title, and a click opens
        // SearchWallpaperActivity.
        menu.add(0, 1, 0, "")?.apply {
            setIcon(R.drawable.ic_search_def)
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                SearchWallpaperActivity.open(this@SectionWallpaperFragment)
                true
            }
        }
        // Keeps the first menu item's action view for the tutorial, which reads it through
        // getContentView.
        actionView = menu.getItem(0).actionView
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Replaces any current snackbar with a long one whose retry button runs the callback. If the
     * fragment has no view, nothing is shown and the old snackbar is still dismissed.
     */
    override fun onAction(message: String, callback: () -> Unit) {
        dismissSnackbar()
        view?.let {
            snackbar = Snackbar.make(it, message, Snackbar.LENGTH_LONG)
                .setAction(R.string.btn_retry, { callback.invoke() })
                .apply { show() }
        }
    }

    /**
     * Called by the category tab; the id is forwarded so the shared view model loads that
     * categories page.
     */
    override fun loadCategory(categoryId: Int) {
        presenter.selectPage(categoryId)
    }

    private var selectingTab = false

    private fun trackTabSelection(page: Int) {
        selectingTab = true
        // Selecting a tab from code fires onTabSelected, which keeps the tab strip in step with a
        // swiped pager.
        tabs?.getTabAt(page)?.select()
        selectingTab = false
        dismissSnackbar()
        val routerAdapter = pager?.adapter as? CommonFragmentPagerAdapter
        // Only children that implement ITabView are notified; the others are skipped silently.
        val fragment = routerAdapter?.getItem(page) as? ITabView
        fragment?.onTabSelected()
        // requireActivity throws when the fragment is detached, and this catch drops the event in
        // that case and on any other failure.
        try {
            // The tab name is the wallpapers screen name, a space, and the page title. A null
            // title adds the text "null".
            val tabName = ScreenName.wallpapers() + " " + pagerAdapter?.getPageTitle(page)?.toString()
            Tools.trackEvent(
                application = requireActivity().application,
                activity = requireActivity(),
                event = Action.openScreen(),
                bundle = Bundle().apply {
                    putString("screenName", tabName)
                    putString("category", Category.screen())
                    putString("label", tabName)
                }
            )
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Any exception from the lookup or the child is swallowed, so deselecting a tab never crashes.
     */
    private fun notifyTabUnselected(page: Int) {
        try {
            dismissSnackbar()
            val routerAdapter = pager?.adapter as? CommonFragmentPagerAdapter
            val fragment = routerAdapter?.getItem(page) as? ITabView
            fragment?.onTabReselected()
        } catch (ignore: Throwable) {
        }
    }

    private fun dismissSnackbar() {
        snackbar?.dismiss()
    }

    private var actionView: View? = null
    override fun getViewOwner(): TutorialWallpaperMainContract.ViewOwner = this
    /**
     * The non-null cast throws if this is called while the fragment has no activity.
     */
    override fun getTutorialActivity(): Activity = activity as Activity

    override fun dismissTutorial() {}
    /**
     * Each tutorial step is mapped to a tab source: home to CATEGORY, category to NEW, search to
     * FAVORITE and my to HISTORY. A getter returns null when no child reports that source.
     */
    override fun getHomeTabPair(): Pair<TabLayout.Tab?, View?>? = findTabAndView(IWallPaperItem.From.CATEGORY)
    override fun getCategoryTabPair(): Pair<TabLayout.Tab?, View?>? = findTabAndView(IWallPaperItem.From.NEW)
    override fun getSearchTabPair(): Pair<TabLayout.Tab?, View?>? = findTabAndView(IWallPaperItem.From.FAVORITE)
    override fun getMyTabPair(): Pair<TabLayout.Tab?, View?>? = findTabAndView(IWallPaperItem.From.HISTORY)
    override fun getContentView(): View? = actionView

    @SuppressLint("CheckResult")
    private fun tryShowTutorial() {
        // After a delay from the Tools task, the presenter starts the tutorial at the home step;
        // the empty consumer only starts the task.
        if (Preferences.needShowWallpaperTutorial()) {
            tutorialDelays.add(Tools.createTaskSimulateDelayForPercent(10L, 0, 80L)
                .doOnComplete(io.reactivex.functions.Action { presenter.showTutorial() }
                ).subscribe(Consumer { }))
        }
    }

    override fun onDestroyView() {
        // Disposes pending delays so they cannot call the presenter after the view is gone.
        tutorialDelays.clear()
        super.onDestroyView()
    }

    @SuppressLint("CheckResult")
    private fun tryShowTabsTutorial(tab: TabLayout.Tab) {
        if (Preferences.needShowWallpaperTutorial()) {
            tutorialDelays.add(Tools.createTaskSimulateDelayForPercent(10L, 0, 20L).doOnComplete(io.reactivex.functions.Action {
                when (tab) {
                    getHomeTabPair()?.first -> {
                        presenter.openSearch()
                    }
                    getSearchTabPair()?.first -> {
                        presenter.onBackPressed()
                    }
                    getMyTabPair()?.first -> {
                        presenter.showMyTabTutorial()
                    }
                }
            }).subscribe(Consumer { }))
        }
    }

    /**
     * Returns null when no position is found; otherwise either element can still be null if the
     * tab strip is missing.
     */
    private fun findTabAndView(from: IWallPaperItem.From): Pair<TabLayout.Tab?, View?>? {
        return findTabPosition(from)?.let {
            Pair(
                tabs?.getTabAt(it),
                tabs?.getTabAt(it)?.view
            )
        }
    }

    private fun findTabPosition(from: IWallPaperItem.From): Int? {
        // Takes the first child whose source matches and asks the adapter for its position. The
        // result is null if nothing matches or the adapter is not built yet.
        return pagerAdapter?.getFragments()?.filter { (it as? ITabWallpapers)?.getWallPaperFrom() == from }
                ?.getOrNull(0)?.let { pagerAdapter?.getItemPosition(it) }
    }

}
