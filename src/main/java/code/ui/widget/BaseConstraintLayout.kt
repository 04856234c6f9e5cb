package code.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import java.util.HashMap

/**
 * Base of the constraint-style custom views. The constraint-layout library is not on the class
 * path, so a RelativeLayout stands in as the container.
 *
 * Attributes are read in onFinishInflate, after the subclass's own initializers have run, then the
 * layout from getLayoutToInflate() is added and initViews() runs.
 */
@Suppress("RedundantVisibilityModifier")
public abstract class BaseConstraintLayout(context: Context, private val attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {

    open fun getLayoutToInflate(): Int = 0

    open fun getStyleable(): IntArray? = null

    /**
     * The array is recycled right after this returns.
     */
    open fun readAttributes(array: TypedArray) {}

    abstract fun initViews()

    /**
     * Does nothing without a styleable.
     */
    fun initProperties(attrs: AttributeSet?) {
        val style = getStyleable() ?: return
        val array = context.obtainStyledAttributes(attrs, style)
        readAttributes(array)
        array.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initProperties(attrs)
        if (getLayoutToInflate() != 0) View.inflate(context, getLayoutToInflate(), this)
        initViews()
    }

    private var viewCache: HashMap<Int, View?>? = null

    open fun findChildView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        return cache.getOrPut(
            id,
            {
                findViewById(id)
            })
    }
}
