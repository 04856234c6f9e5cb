/*
 * Action bar for a selected item, with rows for delete, rename, send and copy, plus a More row
 * that opens a popup with replace and properties. Each tap becomes an integer code that is passed,
 * with the current model, to the listener's onItemChanged, after the tapped view gets the theme's
 * selectable background. Setting the model only swaps the delete label. The rows do nothing until
 * onViewsReady attaches their click handlers.
 */
package code.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.PopupMenu
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import code.data.ActionMenuItem
import code.utils.Res
import code.utils.interfaces.IModelView

import java.util.HashMap

import vom.cleanfm.R

class SelectedItemActionMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet ) : BaseLinearLayout(context, attrs), IModelView<ActionMenuItem?> {

    private var viewCache44 : HashMap<Int, View?>? = null

    val TAG = SelectedItemActionMenuView::class.java.simpleName

    private val layoutId = R.layout.view_selected_item_action_menu
    override fun getLayoutToInflate(): Int {
        return layoutId
    }

    override var listener: IModelView.Listener? = null
    override var model: ActionMenuItem? = null
        @Suppress("UNNECESSARY_SAFE_CALL", "DEPRECATION")
        set(value) {
            field = value
            if (value != null) {
                // Type 4 relabels the delete row with the uninstall text; every other type gets
                // the plain delete label.
                if (value.type == 4) {
                    val text = findViewCached(code.R.id.tvDelete) as AppCompatTextView?
                    text?.text = context.getString(R.string.desc_uninstall_features_file_dialog)
                } else {
                    val text = findViewCached(code.R.id.tvDelete) as AppCompatTextView?
                    text?.text = context.getString(R.string.text_action_menu_delete)
                }
            }
        }

    /**
     * Skips all setup in the layout editor; otherwise the five label views must exist, since their
     * casts are non-nullable, and each is marked selected before the row click handlers are set.
     */
    override fun onViewsReady() {
        if (isInEditMode) {
            return
        }

        (findViewCached(code.R.id.tvDelete) as AppCompatTextView).isSelected = true
        (findViewCached(code.R.id.tvRename) as AppCompatTextView).isSelected = true
        (findViewCached(code.R.id.tvSend) as AppCompatTextView).isSelected = true
        (findViewCached(code.R.id.tvCopy) as AppCompatTextView).isSelected = true
        (findViewCached(code.R.id.tvMore) as AppCompatTextView).isSelected = true

        // Rows map to codes 0 delete, 1 rename, 2 send and 3 copy; each handler reads model at tap
        // time, not when it is attached.
        val rlDeleteItem = findViewCached(code.R.id.rlDeleteItem) as LinearLayout?
        rlDeleteItem?.setOnClickListener { v: View? -> dispatchAction(context, v, model, 0) }
        val rlRenameItem = findViewCached(code.R.id.rlRenameItem) as LinearLayout?
        rlRenameItem?.setOnClickListener { v: View? -> dispatchAction(context, v, model, 1) }
        val rlSendItem = findViewCached(code.R.id.rlSendItem) as LinearLayout?
        rlSendItem?.setOnClickListener { v: View? -> dispatchAction(context, v, model, 2) }
        val rlCopyItem = findViewCached(code.R.id.rlCopyItem) as LinearLayout?
        rlCopyItem?.setOnClickListener { v: View? -> dispatchAction(context, v, model, 3) }
        val rlMoreItem = findViewCached(code.R.id.rlMoreItem) as LinearLayout?
        rlMoreItem?.setOnClickListener { v -> openMoreMenu(v) }
    }

    @SuppressLint("RestrictedApi")
    private fun openMoreMenu(v: View) {
        val popupMenu = PopupMenu(v.context, v)

        // Enabling optional icons on the backing MenuBuilder lets the inflated menu show its item
        // icons; the type check guards against any other menu implementation.
        if (popupMenu.menu is MenuBuilder) {
            (popupMenu.menu as MenuBuilder).setOptionalIconsVisible(true)
        }

        popupMenu.menuInflater.inflate(R.menu.menu_manager_selected_item, popupMenu.menu)

        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
                // Replace maps to -1 and properties to 4; any other item is still reported as
                // handled but sends nothing.
                val menuId = menuItem?.itemId
                if (menuId == code.R.id.action_replace) {
                    // The item's action view is passed as the tapped view; when it is null, the
                    // background step does nothing.
                    dispatchAction(context, menuItem?.actionView, model, -1)
                } else if (menuId == code.R.id.action_properties) {
                    dispatchAction(context, menuItem?.actionView, model, 4)
                }
                return true
            }
        })

        popupMenu.show()
    }

    /**
     * @param type 0- delete, 1- rename, 2- send, 3- copy, 4- properties, -1- replace
     */
    private fun dispatchAction(context: Context, view: View?, item: ActionMenuItem?, type : Int) {
        applySelectableBackground(context, view)

        // With a listener set, a null model makes item!! throw, so the model must be assigned
        // before any row is tapped.
        if (listener != null) {
            listener!!.onItemChanged(type, item!!)
        }
    }

    private fun applySelectableBackground(context: Context, view: View?) {
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        // View foreground exists only from API 23, so older versions get the selectable drawable
        // as the background, replacing the view's existing background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view?.foreground = Res.getResources().getDrawable(outValue.resourceId, context.theme)
        } else {
            view?.setBackgroundResource(outValue.resourceId)
        }
    }

    // <editor-fold desc="Caching views">
    override fun findViewCached(id: Int): View? {
        if (viewCache44 == null) {
            viewCache44 = HashMap()
        }

        // A stored null cannot be told apart from a missing key here, so ids that are not found
        // are looked up again each time.
        var view = viewCache44!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache44!![id] = view
        }
        return view
    }
    // </editor-fold>
}
