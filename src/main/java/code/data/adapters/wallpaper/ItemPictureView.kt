/*
 * Tile view for an ItemPicture. Assigning a model picks between category mode and image mode, sets
 * the caption's visibility, and loads the chosen preview through Glide. onViewsReady adds a row
 * click that reports action 4 with the current model to the listener. Only the model and the
 * listener are held, so recycled tiles rebind fully on each assignment.
 */
package code.data.adapters.wallpaper

import android.content.Context
import android.os.Build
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

import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class ItemPictureView : BaseRelativeLayout, IModelView<ItemPicture> {

    /*__________________________PUBLIC_VALUES__________________________*/
    val TAG = ItemPictureView::class.java.simpleName

    /*__________________________MODEL__________________________*/
    override var listener: IModelView.Listener? = null
    override var model: ItemPicture? = null
        set(value) {
            field = value
            if (value != null) {
                //Image
                var url = ""
                // Category mode needs both type 0 and a category. A type-0 item without a category
                // falls through to image mode.
                if (value.type == 0 && value.category != null) {
                    findViewById<AppCompatTextView>(R.id.tvNameCategory)?.visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tvNameCategory)?.text = value.category.categoryName
                    // The category's own preview URL is used instead of any image thumbnail.
                    url = value.category.previewUrl
                } else {
                    // The caption is hidden so that a recycled category tile shows no stale name.
                    findViewById<AppCompatTextView>(R.id.tvNameCategory)?.visibility = View.GONE
                    // With no image, the URL stays empty and is passed on to loadFromString as is.
                    url = value.image?.imgThumb ?: ""
                }
                // Unlike the history row, this request also caches the decoded resource on disk.
                val requestOptions = RequestOptions()
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .priority(Priority.HIGH)

                // The layout must contain viewImage, or this throws a NullPointerException.
                loadFromString(context, url, findViewById<AppCompatImageView>(R.id.viewImage)!!, requestOptions)

            }
        }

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
        setOnClickListener {
            setSelectableBackground(context, it)
            // Uses the same action code 4 as the history row click; nothing is sent while the
            // model is null.
            listener?.onAction(4, model ?: return@setOnClickListener)
        }
    }

    /*__________________________INIT__________________________*/
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
