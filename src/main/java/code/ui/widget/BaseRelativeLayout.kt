/*
 * An abstract RelativeLayout base that gives subclasses attribute parsing, a deferred extra
 * inflation and a view cache. The two-argument constructor parses styleable attributes right away.
 * The one-argument constructor skips parsing. initProperties lets a caller read the same
 * attributes again, optionally with a style resource. Once inflation finishes, the extra layout is
 * added and then onViewsReady is called.
 */
package code.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import java.util.HashMap

@Suppress("RedundantVisibilityModifier")
public abstract class BaseRelativeLayout : RelativeLayout {

    public constructor(context: Context) : super(context)

    public constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val styleableResource = styleable
        if (styleableResource != null) {
            val array = context.obtainStyledAttributes(attrs, styleableResource)
            applyAttributes(array)
        }
    }

    open fun applyStyleable(array: TypedArray) {}

    private fun applyAttributes(array: TypedArray) {
        applyStyleable(array)
        array.recycle()
    }

    fun initProperties(
        attrs: AttributeSet?,
        styleResId: Int? = null
    ) {
        // Without a styleable array there is nothing to read, so the call returns silently.
        val style = styleable ?: return

        if (styleResId == null) {
            val array = context.obtainStyledAttributes(attrs, style)
            applyAttributes(array)
        } else {
            // styleResId is passed in the defStyleAttr position, with defStyleRes 0. Either branch
            // hands the array to applyStyleable and then recycles it.
            val array = context.obtainStyledAttributes(attrs, style, styleResId, 0)
            applyAttributes(array)
        }
    }

    open val styleable: IntArray? = null

    open fun getLayoutToInflate(): Int = 0
    protected abstract fun onViewsReady()

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The extra layout is inflated only when getLayoutToInflate returns a non-zero id. It is
        // attached to this view before onViewsReady is called.
        if (getLayoutToInflate() != 0) View.inflate(context, getLayoutToInflate(), this)
        onViewsReady()
    }

    private var viewCache: HashMap<Int, View?>? = null

    open fun findViewCached(id: Int): View? {
        // Null results are not stored by getOrPut, so a missing id is looked up again each time.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        return cache.getOrPut(
            id,
            {
                findViewById(id)
            })
    }
}
