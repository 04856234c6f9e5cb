/*
 * Row view for one history entry. Assigning a model fills the size and date texts and starts
 * loading the thumbnail. onViewsReady wires the remove button and the whole-row click so that both
 * report the current model to the listener as numeric actions. The view keeps no state besides the
 * model and the listener, so it can be reused by assigning a new model.
 */
package code.data.adapters.wallpaper

import android.content.Context
import android.os.Build
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import code.R
import code.ui.widget.BaseRelativeLayout
import code.utils.Res
import code.utils.interfaces.IModelView
import code.utils.loadFromString
import code.utils.tools.FileTools

import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions

class ItemHistoryView : BaseRelativeLayout, IModelView<ItemHistory> {

    /*__________________________PUBLIC_VALUES__________________________*/
    val TAG = ItemHistoryView::class.java.simpleName

    /*__________________________MODEL__________________________*/
    override var model: ItemHistory? = null
        set(value) {
            // The field is stored before binding, so the click handlers below always read the
            // latest model.
            field = value
            if (value != null) {
                val ctx = context
                // Size and date are written only when both the context and the image exist;
                // otherwise the text views keep whatever a previous model left in them.
                if (ctx != null && value.image != null) {
                    findViewById<AppCompatTextView>(R.id.tvSizeText)?.text = FileTools.humanReadableByteCountSimple(ctx, value.image.size)
                    findViewById<AppCompatTextView>(R.id.tvDateText)?.text = FileTools.longToDateStr(value.image.historyDate)
                }
                //Image
                val url = value.image?.imgThumb ?: ""
                val requestOptions = RequestOptions()
                        .dontTransform()
                        .priority(Priority.HIGH)
                // The layout must contain viewImagePreview, or this throws a NullPointerException.
                val img = findViewById<AppCompatImageView>(R.id.viewImagePreview)!!
                loadFromString(context, url, img, requestOptions)

            }
        }
    /**
     * Receives the row's actions; while it is null, clicks are dropped silently.
     */
    override var listener: IModelView.Listener? = null

    /*__________________________UI__________________________*/
    private fun setSelectableBackground(context: Context, itemView: View?) {
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            itemView?.foreground = Res.resources2.getDrawable(outValue.resourceId, context.theme)
        } else {
            itemView?.setBackgroundResource(outValue.resourceId)
        }
    }

    /*__________________________INIT Methods__________________________*/
    override fun onViewsReady() {
        // Skips listener wiring in the layout editor preview.
        if (isInEditMode) {
            return
        }
        //Удаление элемента
        findViewById<AppCompatImageButton>(R.id.removeHistoryItemBtn)?.setOnClickListener {
            // Sends action code 1 with the current model; nothing is sent if no model is bound
            // yet.
            listener?.onAction(1, model ?: return@setOnClickListener)
        }
        //ClickItem
        setOnClickListener {
            // From API 23 (M) the ripple is set as the foreground; on older versions it replaces
            // the background.
            setSelectableBackground(context, it)
            // Sends action code 4 with the bound model after the ripple is applied.
            listener?.onAction(4, model ?: return@setOnClickListener)
        }
    }

    /*__________________________INIT__________________________*/
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
