/*
 * Renders an InteractivePathItem by writing its name into the title text view. Before a model is
 * set, initViews writes the text read from the view's XML attribute into the title; that text
 * stays null unless readAttributes has already run. Child views are looked up through a lazily
 * built map from id to view.
 */
package code.data.adapters.interactivePathItem

import android.content.Context
import android.content.res.TypedArray
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View

import code.ui.widget.BaseConstraintLayout
import code.utils.interfaces.IModelView

import vom.cleanfm.R

class InteractivePathItemView(context: Context, attrs: AttributeSet) : BaseConstraintLayout(context, attrs),
        IModelView<InteractivePathItem> {

    val TAG = InteractivePathItemView::class.java.simpleName

    private val layoutRes = R.layout.view_interactive_path_item
    override fun getLayoutToInflate() = layoutRes

    private val maxLines = 15

    /**
     * A null model is stored but leaves the title unchanged.
     */
    override var model: InteractivePathItem? = null
        set(value) {
            field = value
            value?.let {
                (findChildView(code.R.id.title) as AppCompatTextView?)?.text = asText(it.name)
            }
        }

    override var listener: IModelView.Listener? = null

    private var text: String? = null

    override fun getStyleable() = code.R.styleable.InteractivePathItemView

    override fun readAttributes(array: TypedArray) {
        // Index 0 is the first attribute of the InteractivePathItemView styleable.
        text = array.getString(0);
    }

    override fun initViews() {
        if (isInEditMode) return
        (findChildView(code.R.id.title) as AppCompatTextView?)?.text = text
    }

    private fun asText(title: String): String {
        return title
    }

    private var childViews: HashMap<Int, View?>? = null

    /**
     * Caches each lookup by id. A cached null is retried with findViewById on the next call, so
     * views that are missing are never remembered.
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
