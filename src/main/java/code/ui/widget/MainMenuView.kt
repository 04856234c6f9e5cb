/*
 * Side menu in which each row is bound to an integer id; clicking a row sends that id to the
 * listener with code 2. onViewsReady fills the views map, and setupViews stores each key as its
 * view's tag and attaches one shared click handler. setSelectedItem later compares those tags to
 * mark rows as selected. The update row appears only when a stored update has a newer version
 * code. The arrow toggles the manager sub menu with a short slide and a 180 degree turn.
 */
package code.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import code.utils.Preferences
import code.utils.interfaces.IModelView
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import kotlinx.android.synthetic.main.view_menu.view.*
import vom.cleanfm.R

class MainMenuView : BaseLinearLayout, IModelView<Int> {

    val TAG: String = MainMenuView::class.java.simpleName

    private val layoutRes = R.layout.view_menu

    override var model: Int? = null

    override var listener: IModelView.Listener? = null

    /**
     * Item id to row view; filled once in onViewsReady, and each id is copied into its view's tag.
     */
    private val views: MutableMap<Int, View?> = mutableMapOf()

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    override fun getLayoutToInflate(): Int {
        return layoutRes
    }

    override fun onViewsReady() {
        if (isInEditMode) return
        // keys are the item ids passed to the listener on click
        views.apply {
            put(1, rlSectionAccelerationNav)
            put(3, rlSectionManagerNav)
            put(2, rlSectionWallpaperNav)

            put(4, rlItemSettingsNav)

            put(6, rlItemUpdateNav)
            put(8, rlItemShareApp)
            put(7, rlItemRateAppNav)
            put(5, rlItemNoAdsNav)

            put(10, rlManagerSMInternalStorage)

            // The SD card row is made visible and registered only when an external card is
            // present. Otherwise id 11 can never be clicked or selected.
            if (StorageTools.hasExternalSDCard()) {
                rlManagerSMSdCard.visibility = View.VISIBLE
                put(11, rlManagerSMSdCard)
            }

            put(12, rlManagerSMMusic)
            put(13, rlManagerSMVideo)
            put(14, rlManagerSMApps)
            put(15, rlManagerSMImages)
            put(16, rlManagerSMCloud)
            put(17, rlManagerSMFilesPC)
            put(18, rlManagerSMDownloadedWallpapers)
        }.also {
            setupViews(it)
        }
        // Hidden by default. It is shown only when a saved update exists whose version is above
        // the installed one, for example installed 41 against saved 42.
        rlItemUpdateNav.visibility = View.GONE
        Preferences.getUpdate()?.let {
            if(Tools.getCurrentVersionCode() < it.version) {
                rlItemUpdateNav.visibility = View.VISIBLE
            }
        }

        ivSectionManagerArrowNav.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                llSectionManagerSubMenu?.let {
                    // A visible sub menu gets hidden; any other visibility shows it.
                    if(it.visibility == View.VISIBLE) {
                        hideSubMenu(llSectionManagerSubMenu)
                    }else {
                        showSubMenu(llSectionManagerSubMenu)
                    }
                } ?: kotlin.run {
                    showSubMenu(llSectionManagerSubMenu)
                }
            }
        })
    }

    /**
     * Selects every row whose tag equals item and deselects the rest. The tags are the Int keys
     * set in setupViews, so item 3 selects only rlSectionManagerNav.
     */
    fun setSelectedItem(item: Int) {
        views.iterator().forEach {
            it.value?.isSelected = it.value?.tag == item
        }
    }

    /**
     * Ids 1 to 3 match the section keys in views; any other id gives null.
     */
    fun getSectionIcon(section: Int): View? {
        return when (section) {
            1 -> iv_section_acceleration_nav
            2 -> iv_section_wallpaper_nav
            3 -> iv_section_manager_nav
            else -> return null
        }
    }

    /**
     * The tag lets the single shared click handler read the id back from whichever view was
     * clicked.
     */
    private fun setupViews(views: MutableMap<Int, View?>) {
        views.iterator().forEach {
            it.value?.tag = it.key
            it.value?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dispatchSelection(view.tag)
                }
            })
        }
    }

    private fun dispatchSelection(tag: Any) {
        listener?.onChange(2, tag)
    }

    /**
     * Slides to translationY 0 over 50 ms and sets GONE only when the animation ends. The arrow
     * then turns by a further 180 degrees, so successive toggles keep alternating it. setListener
     * replaces any listener left from an earlier animation.
     */
    private fun hideSubMenu(view: View) {
        view.animate().translationY(0f).setDuration(50).setListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                view.visibility = View.GONE
                ivSectionManagerArrowNav.animate().setDuration(150).rotationBy(180f).start()
            }
        })
    }

    /**
     * Mirrors hideSubMenu but moves to 1 and sets VISIBLE at the end. Because visibility changes
     * only at the end, a click during those 50 ms still sees the old state.
     */
    private fun showSubMenu(view: View) {
        view.animate().translationY(1f).setDuration(50).setListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                view.visibility = View.VISIBLE
                ivSectionManagerArrowNav.animate().setDuration(150).rotationBy(180f).start()
            }
        })
    }

}
