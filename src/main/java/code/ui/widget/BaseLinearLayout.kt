/*
 * An abstract LinearLayout base that subclasses extend to get three steps. At construction it
 * reads their styleable attributes through applyStyleable. After XML inflation it inflates an
 * optional extra layout into itself, then calls onViewsReady. It also offers a memoized
 * findViewById.
 */
package code.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import java.util.HashMap

@Suppress("RedundantVisibilityModifier")
public abstract class BaseLinearLayout(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs) {

    open fun getLayoutToInflate(): Int = 0
    protected abstract fun onViewsReady()
    open val styleable: IntArray? = null

    init {
        val styleableResource = styleable
        if (styleableResource != null) {
            // Attributes are read only when styleable is non-null. Subclasses that leave it null
            // skip attribute parsing entirely.
            val array = context.obtainStyledAttributes(attrs, styleableResource)
            applyAttributes(array)
        }
    }

    open fun applyStyleable(array: TypedArray) {}

    private fun applyAttributes(array: TypedArray) {
        // The array is recycled right after the hook returns, so applyStyleable must copy out any
        // values it needs and must not keep the array.
        applyStyleable(array)
        array.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // A zero layout id means there is nothing extra to add. Otherwise the extra children are
        // attached to this view after the XML children, before onViewsReady runs.
        if (getLayoutToInflate() != 0) View.inflate(context, getLayoutToInflate(), this)
        onViewsReady()
    }

    private var viewCache: HashMap<Int, View?>? = null

    open fun findViewCached(id: Int): View? {
        // The map is created on first use. Lookups that return null are not stored, and they
        // repeat on the next call.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        return cache.getOrPut(
            id,
            {
                findViewById(id)
            })
    }
}
