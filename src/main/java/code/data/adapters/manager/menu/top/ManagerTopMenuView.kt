/*
 * Drives a top menu panel from an integer model. A model of 0 shows the main storage panel, while
 * 1, 2 and 3 show a two-button sub menu with icons for that category. onViewsReady attaches the
 * click handlers. Each handler reads the current model when clicked, adds a ripple to the tapped
 * view and reports a pair of codes to the listener through onAction, always with 3 as the first
 * code. Child views are looked up through findViewCached, which caches them by id.
 */
package code.data.adapters.manager.menu.top

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import code.R
import code.ui.widget.BaseLinearLayout
import code.utils.Res
import code.utils.interfaces.IModelView
import code.utils.tools.StorageTools
import code.utils.tools.Tools

class ManagerTopMenuView(context: Context, attrs: AttributeSet) : BaseLinearLayout(context, attrs),
        IModelView<Int> {

    val TAG = ManagerTopMenuView::class.java.simpleName

    override var listener: IModelView.Listener? = null

    /**
     * Any other value is stored but changes no visibility, so the panel stays as it was.
     */
    override var model: Int? = null
        set(value) {
            field = value

            value?.let {
                when (it) {
                    0 -> showMainMenu()
                    1, 2, 3 -> setupSubMenu(it)
                }
            }
        }

    override fun onViewsReady() {
        if (isInEditMode) return

        (findViewCached(R.id.tvFirstMenu) as AppCompatTextView?)?.setOnClickListener { v -> handleSubFirstClick(this.context, v, model) }
        (findViewCached(R.id.tvSecondMenu) as AppCompatTextView?)?.setOnClickListener { v -> handleSubSecondClick(this.context, v, model) }

        (findViewCached(R.id.tvDownloadsMenu) as AppCompatTextView?)?.setOnClickListener { v -> handleMainFirstClick(this.context, v) }

        (findViewCached(R.id.llMainInternalMenu) as LinearLayout?)?.setOnClickListener { v -> handleDownloadsClick(this.context, v) }
        (findViewCached(R.id.llMainSdCardMenu) as LinearLayout?)?.setOnClickListener { v -> handleSdCardClick(this.context, v) }
    }

    @SuppressLint("SetTextI18n")
    private fun showMainMenu() {
        (findViewCached(R.id.llMainMenu) as LinearLayout).visibility = VISIBLE
        (findViewCached(R.id.llSubMenu) as LinearLayout).visibility = GONE

        // Turns used over total internal memory into a whole percent, truncated toward zero. For
        // example, 3 of 8 units gives 37.5, which is shown as 37%.
        val percent = (Tools.getUsedMemoryInternal().toDouble() / Tools.getTotalMemoryInternal() * 100).toInt()

        (findViewCached(R.id.tvInternalMemoryValue) as AppCompatTextView?)?.text = Res.formatFileSize(Tools.getUsedMemoryInternal()) + "/" + Res.formatFileSize(Tools.getTotalMemoryInternal())
        (findViewCached(R.id.tvInternalPercent) as AppCompatTextView?)?.text = "$percent%"

        // Without an SD card, the title switches to the no-flash text, the size line is hidden and
        // the percent is set to 0%.
        if (StorageTools.hasExternalSDCard()) {
            (findViewCached(R.id.tvSdCarTitle) as AppCompatTextView?)?.text = Res.getString2(vom.cleanfm.R.string.text_flash_memory)
            (findViewCached(R.id.tvSdCardMemoryValue) as AppCompatTextView?)?.visibility = VISIBLE

            // Uses the same truncating percent as internal memory, with busy space over total SD
            // card space.
            val sdPercent = (StorageTools.getSDCardBusySpace().toDouble() / StorageTools.getSDCardTotalSpace() * 100).toInt()
            (findViewCached(R.id.tvSdCardMemoryValue) as AppCompatTextView?)?.text = Res.formatFileSize(StorageTools.getSDCardBusySpace()) + "/" + Res.formatFileSize(StorageTools.getSDCardTotalSpace())
            (findViewCached(R.id.tvSdCarPercent) as AppCompatTextView?)?.text = "$sdPercent%"
        } else {
            (findViewCached(R.id.tvSdCarTitle) as AppCompatTextView?)?.text = Res.getString2(vom.cleanfm.R.string.text_no_flash_memory)
            (findViewCached(R.id.tvSdCardMemoryValue) as AppCompatTextView?)?.visibility = GONE

            (findViewCached(R.id.tvSdCarPercent) as AppCompatTextView?)?.text = "0%"
        }
    }

    private fun setupSubMenu(category: Int) {
        (findViewCached(R.id.llSubMenu) as LinearLayout).visibility = VISIBLE
        (findViewCached(R.id.llMainMenu) as LinearLayout).visibility = GONE

        // Both start at 0, which setCompoundDrawablesWithIntrinsicBounds reads as no drawable. The
        // setter only passes 1, 2 or 3, and each of these replaces both values.
        var firstMenu = 0
        var secondMenu = 0

        when (category) {
            1, 2 -> {
                firstMenu = vom.cleanfm.R.drawable.ic_last_played_file
                secondMenu = vom.cleanfm.R.drawable.ic_last_created_file
            }
            // Only category 3 relabels the second button. Categories 1 and 2 keep whatever text
            // the button already has, including text set earlier for category 3.
            3 -> {
                firstMenu = vom.cleanfm.R.drawable.ic_last_created_image
                secondMenu = vom.cleanfm.R.drawable.ic_last_opened_file
                (findViewCached(R.id.tvSecondMenu) as AppCompatTextView).setText(vom.cleanfm.R.string.text_last_opened_files)
            }
        }

        (findViewCached(R.id.tvFirstMenu) as AppCompatTextView).setCompoundDrawablesWithIntrinsicBounds(0, firstMenu, 0, 0)
        (findViewCached(R.id.tvSecondMenu) as AppCompatTextView).setCompoundDrawablesWithIntrinsicBounds(0, secondMenu, 0, 0)
    }

    /**
     * Maps the category to the second onAction code: 3→12, 1→8, 2→10. A null or any other category
     * sends nothing.
     */
    private fun handleSubFirstClick(context: Context, view: View?, category: Int?) {
        applyClickRipple(context, view)

        when (category) {
            3 -> listener?.onAction(3, 12)
            1 -> listener?.onAction(3, 8)
            2 -> listener?.onAction(3, 10)
        }

    }

    /**
     * Second-button codes are 3→11, 1→7 and 2→9; any other category sends nothing.
     */
    private fun handleSubSecondClick(context: Context, view: View?, category: Int?) {
        applyClickRipple(context, view)

        when (category) {
            3 -> listener?.onAction(3, 11)
            1 -> listener?.onAction(3, 7)
            2 -> listener?.onAction(3, 9)
        }

    }

    /**
     * Reads model directly rather than taking a parameter. The codes are 3→19, 1→20 and 2→21, and
     * a model of 0 sends nothing.
     */
    private fun handleMainFirstClick(context: Context, view: View?) {
        applyClickRipple(context, view)

        when (model) {
            3 -> listener?.onAction(3, 19)
            1 -> listener?.onAction(3, 20)
            2 -> listener?.onAction(3, 21)
        }

    }

    /**
     * Sends code 13 whatever the model is.
     */
    private fun handleDownloadsClick(context: Context, view: View?) {
        applyClickRipple(context, view)

        listener?.onAction(3, 13)
    }

    /**
     * Reports code 14 only when an external SD card is present, but the ripple is applied either
     * way.
     */
    private fun handleSdCardClick(context: Context, view: View?) {
        applyClickRipple(context, view)

        if (StorageTools.hasExternalSDCard()) {
            listener?.onAction(3, 14)
        }
    }

    /**
     * Resolves the theme's selectableItemBackground. On API 23 and later it is set as the
     * foreground, which leaves the background intact; on earlier versions it replaces the
     * background.
     */
    private fun applyClickRipple(context: Context, view: View?) {
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        if(Build.VERSION.SDK_INT >= 23){
            view?.foreground = Res.requireResources().getDrawable(outValue.resourceId, context.theme)
        }else{
            view?.setBackgroundResource(outValue.resourceId)
        }
    }

    private var childViews: HashMap<Int, View?>? = null

    /**
     * Creates the cache lazily. Null lookups are stored but retried on every call, because only
     * non-null entries skip findViewById.
     */
    override fun findViewCached(id: Int): View? {
        if (childViews == null) {
            childViews = HashMap()
        }
        var view = childViews?.get(id)
        if (view == null) {
            view = findViewById<View>(id)
            childViews?.set(id, view)
        }
        return view
    }
}
