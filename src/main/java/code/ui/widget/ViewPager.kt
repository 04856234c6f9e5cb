package code.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

class ViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet) : android.support.v4.view.ViewPager(context, attrs) {

    /**
     * Swallows IllegalArgumentException thrown by the base implementation and does not intercept then.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // An IllegalArgumentException from the base class is treated as not intercepting, so the
        // event goes on to the children.
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            return false
        }
    }

}
