/*
 * Shows the general settings list, where the presenter is attached in onBindViews and then
 * supplies rows through showItems and may set the remembered row index through
 * setSelectedPosition. Clicking a section row checks that row, unchecks every other section row,
 * redraws the list and stores the row's model type through Preferences, while ItemTopInfo rows
 * leave the click unconsumed. Pull-to-refresh is switched off when the view is set up, and opening
 * the screen sends an open-screen tracking event.
 */
package code.ui.main_section_setting.general

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import code.data.adapters.itemsection.ItemSectionInfo
import code.data.adapters.itemtop.ItemTopInfo
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.BaseListFragment
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.tools.Tools
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_general_settings.*
import vom.cleanfm.R

@SuppressLint("ValidFragment")
class GeneralFragment : BaseListFragment<IFlexible<*>>(), GeneralContract.View, FlexibleAdapter.OnItemClickListener {

    // PROPERTIES
    private val tag: String = GeneralFragment::class.java.simpleName
    private val layoutRes = R.layout.fragment_general_settings
    @Inject
    override lateinit var presenter: GeneralContract.Presenter
    /**
     * Index of the checked section row, where -1 means none is checked yet. setSelectedPosition
     * changes only this index and leaves the rows' checked flags untouched, whereas selectItem
     * changes both.
     */
    private var selectedPosition = -1

    // METHODS

    override fun getLogTag(): String = tag

    override fun getLayoutId(): Int  = layoutRes

    override fun initData(view: View, savedInstanceState: Bundle?) {
        super.initData(view, savedInstanceState)
        trackScreen()
        // The swipe view may be absent, hence the safe calls; when it is present, swiping does
        // nothing and any running spinner is stopped.
        swipe?.isEnabled  = false
        swipe?.isRefreshing  = false
    }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onBindViews() {
        presenter.attachView(this)
    }

    override fun getFragmentName(): String {
        return Res.getString(R.string.label_item_basic_general_setting)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The adapter writes its state into the same bundle before the base class saves its own.
        adapter?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Returning false leaves a click on an ItemTopInfo row unconsumed, and every other click
     * returns true.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        if (adapter?.getItem(position) is ItemTopInfo) {
            return false
        } else {
            // The row is reselected only when it differs from the remembered one or when nothing
            // is remembered. For example, with selectedPosition 2, a click on 2 skips selectItem
            // and a click on 0 selects row 0.
            if (position != selectedPosition || selectedPosition == -1) {
                selectItem(position)
            }
            (adapter?.getItem(position) as? ItemSectionInfo)?.model?.let{
                // This is written on every section click, including a repeated click on the row
                // that is already selected.
                Preferences.setSelectedSettingsSection(it.type)
            }
            return true
        }
    }

    override fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun showItems(items: List<IFlexible<*>>) {
        // The presenter's list is copied into a mutable list and passed along with its size.
        showItems(items.toMutableList(), items.size)
    }

    private fun selectItem(position: Int) {
        selectedPosition = position
        adapter?.getCurrentItems()?.let {
            // Positions are matched against the adapter's current items, and rows that are not
            // ItemSectionInfo keep their state.
            it.forEachIndexed { index, item ->
                (item as? ItemSectionInfo)?.model?.checked = (index == position)
            }
        }
        // A full redraw is used so that both the old row and the new row show their updated
        // checked state.
        adapter?.notifyDataSetChanged()
    }

    private fun trackScreen() {
        Tools.trackEvent(activity?.application,
                activity, Action.getOpenScreen(),
                Bundle().apply {
                    // The same screen name is sent as both screenName and label.
                    putString("screenName", ScreenName.getGeneralSettings())
                    putString("category", Category.getSettings())
                    putString("label", ScreenName.getGeneralSettings())
                })
    }
}
