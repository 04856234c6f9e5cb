/*
 * Gives each child of a vertical list a fixed height equal to a fraction of the list's inner
 * height. Default, converted and XML-inflated layout params are all produced by the superclass and
 * then passed through applyHeight. A horizontal layout keeps the superclass height unchanged.
 */
package code.ui.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup

class HorizontalLinearLayoutManager : LinearLayoutManager {
    /**
     * Fraction of contentHeight given to each item in vertical mode; the XML constructor keeps
     * 0.3.
     */
    private var heightRatio = 0.3f

    /**
     * Height inside the padding: height 1000 with 50 padding at top and bottom gives 900. It is
     * read when params are generated, so it is 0 if that happens before the list is measured.
     */
    private val contentHeight: Int
        get() = height - paddingTop - paddingBottom

    constructor(context: Context, orientation: Int, reverseLayout: Boolean, heightRatio: Float) : super(context, orientation, reverseLayout) {
        this.heightRatio = heightRatio
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        val params = super.generateDefaultLayoutParams()
        return applyHeight(params)
    }

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): RecyclerView.LayoutParams {
        val params = super.generateLayoutParams(lp)
        return applyHeight(params)
    }

    override fun generateLayoutParams(c: Context, attrs: AttributeSet): RecyclerView.LayoutParams {
        val params = super.generateLayoutParams(c, attrs)
        return applyHeight(params)
    }

    private fun applyHeight(params: RecyclerView.LayoutParams): RecyclerView.LayoutParams {
        when (orientation) {
            HORIZONTAL -> {
                // do nothing
            }
            // With contentHeight 900 and ratio 0.3, each item gets 270 pixels; toInt truncates any
            // fraction.
            VERTICAL -> params.height = (contentHeight.toFloat() * heightRatio).toInt()
        }
        return params
    }
}
