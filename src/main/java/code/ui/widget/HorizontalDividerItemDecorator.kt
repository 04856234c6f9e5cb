/*
 * A RecyclerView decoration that reserves a right-hand gap after every item. On each draw pass it
 * paints the divider drawable against the right edge of each laid-out child except the last.
 */
package code.ui.widget

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.View

import code.utils.Res

class HorizontalDividerItemDecorator(private val mDivider: Drawable) : RecyclerView.ItemDecoration() {
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        canvas.save()
        val top: Int
        val bottom: Int
        // On API 21 and above with clipToPadding set, dividers are clipped to the padded area and
        // span only between the paddings. Otherwise they span the full height.
        if (Build.VERSION.SDK_INT >= 21 && parent.clipToPadding) {
            top = parent.paddingTop
            bottom = parent.height - parent.paddingBottom
            canvas.clipRect(parent.paddingLeft, top, parent.width - parent.paddingRight, bottom)
        } else {
            top = 0
            bottom = parent.height
        }

        // With four children, dividers are drawn after children 0 to 2. With a single child it
        // still gets one.
        val childCount = if (parent.childCount > 1) parent.childCount - 1 else parent.childCount
        (0 until childCount).forEach { i ->
            val child = parent.getChildAt(i)
            val parentLayoutManager = parent.layoutManager!!
            // translationX is added so dividers move with items that are being animated.
            val right = parentLayoutManager.getDecoratedRight(child) + Math.round(child.translationX)
            val left = right - mDivider.intrinsicWidth
            mDivider.setBounds(left, top, right, bottom)
            mDivider.draw(canvas)
        }
        canvas.restore()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The gap is Res.dpToPx(5) on every item, whatever the drawable's own width.
        outRect.right = Res.dpToPx(5)
    }
}
