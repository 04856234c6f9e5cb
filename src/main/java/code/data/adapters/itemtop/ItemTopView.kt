/*
 * Shows an ItemTop row. The model setter writes the text, shows or hides the count and loads the
 * icon through Glide. All child views are reached through findChildView, which caches them by id.
 * initViews does no setup of its own.
 */
package code.data.adapters.itemtop

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import code.R
import code.ui.widget.BaseConstraintLayout
import code.utils.interfaces.IModelView
import code.utils.loadFromResId

import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions

class ItemTopView(context: Context, attrs: AttributeSet) : BaseConstraintLayout(context, attrs),
        IModelView<ItemTop> {

    val TAG = ItemTopView::class.java.simpleName

    override var model: ItemTop? = null
        set(value) {
            field = value
            value?.let {
                (findChildView(R.id.viewTopText) as TextView).text = it.text

                // A count of -1, the ItemTop default, means there is no count, so the count view
                // is removed from the layout with GONE. A count of 0 or any other value is shown
                // as text.
                if (it.count != -1) {
                    (findChildView(R.id.viewTopCount) as TextView).text = it.count.toString()
                    (findChildView(R.id.viewTopCount) as TextView).visibility = View.VISIBLE
                } else {
                    (findChildView(R.id.viewTopCount) as TextView).visibility = View.GONE
                }

                // The settings drawable serves as both the placeholder and the error image, and
                // dontTransform stops Glide from applying transformations to the loaded image.
                val options = RequestOptions()
                        .dontTransform()
                        .placeholder(ContextCompat.getDrawable(context, vom.cleanfm.R.drawable.ic_menu_settings_24))
                        .error(ContextCompat.getDrawable(context, vom.cleanfm.R.drawable.ic_menu_settings_24))
                        .priority(Priority.HIGH)
                loadFromResId(context, it.icon, findChildView(R.id.viewTopImage) as AppCompatImageView, options)

            }
        }

    override var listener: IModelView.Listener? = null

    override fun initViews() {
        if (isInEditMode) return
    }

    private var childViews: HashMap<Int, View?>? = null

    /**
     * A null result is cached but queried again on every call, because only non-null hits skip
     * findViewById.
     */
    override fun findChildView(id: Int): View? {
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
