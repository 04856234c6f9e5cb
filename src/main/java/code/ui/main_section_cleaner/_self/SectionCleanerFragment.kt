/*
 * Fragment hosting the cleaner section as three tabs (acceleration, memory, cooler), each backed
 * by a child fragment shown in mainContainer. initData tracks the screen, builds the tabs and then
 * decides on the tutorial. When a tab is selected, its custom view is rebound and a fresh child
 * fragment replaces the current one. The cleaner tutorial is started through the presenter after a
 * short delay, and only when every tab view exists. Otherwise the acceleration tab is refreshed
 * directly. The pending delay is cancelled on re-entry and when the view is destroyed.
 */
package code.ui.main_section_cleaner._self

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.BaseFragment
import code.ui.base.PresenterFragment
import code.ui.main_section_cleaner.acceleration.CleanerAccelerationFragment
import code.ui.main_section_cleaner.cooler.CleanerCoolerFragment
import code.ui.main_section_cleaner.memory.CleanerMemoryFragment
import code.ui.tutorial.cleaner.TutorialCleanerContract
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ITabView
import code.utils.tools.Tools
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import kotlinx.android.synthetic.main.bg_tab_cleaner_item.view.*
import kotlinx.android.synthetic.main.fragment_section_cleaner.*
import vom.cleanfm.R

@SuppressLint("ValidFragment")
class SectionCleanerFragment : PresenterFragment(), SectionCleanerContract.View, TutorialCleanerContract.ViewOwner {

    @Inject
    override lateinit var presenter: SectionCleanerContract.Presenter

    private var tutorialDelayDisposable: Disposable? = null

    override fun getLogTag() = this::class.java.simpleName
    override fun getLayoutId() = R.layout.fragment_section_cleaner

    companion object {
        /**
         * Each lambda builds a new fragment on every call; its index must line up with tabIcons,
         * tabTitles and tabBackgrounds, which all hold three entries.
         */
        val TABS = arrayOf<() -> PresenterFragment>(
                { CleanerAccelerationFragment.newInstance() },
                { CleanerMemoryFragment.newInstance() },
                { CleanerCoolerFragment.newInstance() })

        fun newInstance() = SectionCleanerFragment()

        private val tabIcons = intArrayOf(
                R.drawable.ic_cleaner_acceleration,
                R.drawable.ic_cleaner_memory_new,
                R.drawable.ic_cleaner_cooler)

        private val tabTitles = intArrayOf(
                R.string.text_acceleration,
                R.string.text_memory,
                R.string.text_cooler)

        private val tabBackgrounds = intArrayOf(
                R.drawable.selector_bg_tab_cleaner_item,
                R.drawable.selector_bg_tab_cleaner_item,
                R.drawable.selector_bg_tab_cleaner_item)
    }

    override fun getFragmentName(): String = Res.getString(R.string.text_acceleration_phone)

    override fun initData(view: View, savedInstanceState: Bundle?) {
        super.initData(view, savedInstanceState)
        trackScreen()
        setupTabs()
        showTutorialIfNeeded()
    }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onBindViews() {
        presenter.attachView(this)
    }

    override fun getTutorialViewOwner() = this

    @SuppressLint("CheckResult")
    private fun setupTabs() {
        // The listener is registered only after these tabs exist, so the first tab's initial
        // selection does not reach it, and the acceleration fragment is added here by hand
        // instead.
        tabs?.addTab(tabs.newTab().setIcon(tabIcons[0]))
        tabs?.addTab(tabs.newTab().setIcon(tabIcons[1]))
        tabs?.addTab(tabs.newTab().setIcon(tabIcons[2]))

        this@SectionCleanerFragment.addFragment(
                TABS.first().invoke(), R.id.mainContainer)

        tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // Passing the existing customView makes createTabView rebind it instead of
                    // inflating a new one; the fragment for that position is always created anew.
                    tab.apply { customView = createTabView(position, customView) }
                    this@SectionCleanerFragment.replaceFragment(
                            TABS[tab.position].invoke() as BaseFragment, R.id.mainContainer)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        // Custom views are set on every tab here, and the tutorial getters below return null for
        // any tab still lacking one.
        repeat(tabs.tabCount) { index -> tabs?.getTabAt(index).apply { this?.setCustomView(createTabView(index)) } }
    }

    /**
     * i must be 0 to 2 to index the companion arrays; the layout is inflated only when no view is
     * passed in.
     */
    private fun createTabView(i: Int, view: View? = null): View {
        Tools.log(getLogTag(), "getTabView($i)")
        val customView = (view
                ?: LayoutInflater.from(activity).inflate(R.layout.bg_tab_cleaner_item, null))
        val ivIcon = customView.ivBgCleanerItemIcon as AppCompatImageView
        val tvText = customView.tvBgCleanerItemText as AppCompatTextView
        ivIcon.setImageResource(tabIcons[i])
        tvText.setText(tabTitles[i])
        customView.setBackgroundResource(tabBackgrounds[i])
        ivIcon.visibility = View.VISIBLE
        return customView
    }

    private fun trackScreen() {
        Tools.trackEvent(activity?.application, activity, Action.trackingAction(), with(Bundle()) {
            putString("screenName", ScreenName.getName())
            putString("category", Category.category())
            putString("label", ScreenName.getName())
            this
        })
    }

    override fun getCleanerFirstView() = tabs?.getTabAt(0)?.customView

    /**
     * Unlike getCleanerFirstView, this and the next getter call getTabAt on tabs without a safe
     * call.
     */
    override fun getCleanerSecondView() = tabs.getTabAt(1)?.customView

    override fun getCleanerThirdView() = tabs.getTabAt(2)?.customView

    override fun getTutorialActivity(): Activity = activity as Activity

    fun checkTutorialAgain() {
        showTutorialIfNeeded()
    }

    override fun dismissTutorial() {
        refreshCurrentTab()
    }

    /**
     * True only when all three tabs already carry their custom views, as a tutorial needs all
     * three to point at.
     */
    private fun hasAllTabs(): Boolean {
        return getCleanerFirstView() != null
                && getCleanerSecondView() != null
                && getCleanerThirdView() != null
    }

    @SuppressLint("CheckResult")
    private fun showTutorialIfNeeded() {
        // A pending drawer tutorial step wins: the method returns without starting the cleaner
        // tutorial or refreshing the current tab.
        if (Preferences.shouldShowDrawerFirstStep() || Preferences.shouldShowDrawerSecondStep()) {
            return
        }
        if (Preferences.shouldShowCleanerTutorial()) {
            // Short delay so the tab views exist before the tutorial starts
            tutorialDelayDisposable?.dispose()
            // When the delay completes, presenter.load runs only if the tabs are ready; otherwise
            // nothing happens, and a later checkTutorialAgain call can retry.
            tutorialDelayDisposable = Tools.createTaskSimulateDelayForPercent(10L, 0, 100L).doOnComplete {
                if (hasAllTabs()) {
                    presenter.load()
                }
            }.subscribe { }
            return
        }

        refreshCurrentTab()
    }

    private fun refreshCurrentTab() {
        // Only an acceleration fragment is told it was selected; memory or cooler fragments in the
        // container get no call.
        val fragment = childFragmentManager.findFragmentById(R.id.mainContainer)
        if (fragment is CleanerAccelerationFragment) {
            (fragment as? ITabView)?.onTabSelected()
        }
    }

    override fun onDestroyView() {
        // Disposing here keeps a pending delay from calling presenter.load after the views are
        // gone.
        tutorialDelayDisposable?.dispose()
        tutorialDelayDisposable = null
        super.onDestroyView()
    }
}
