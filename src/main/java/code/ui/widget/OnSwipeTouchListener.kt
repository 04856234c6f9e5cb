/*
 * Turns fling gestures into four swipe callbacks that subclasses can override; by default each
 * does nothing. Every touch event goes to a GestureDetector. Its inner listener classifies each
 * fling by the axis of larger travel and calls the matching method. A fling too short or too slow
 * calls nothing and is reported as unhandled.
 */
package code.ui.widget

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

open class OnSwipeTouchListener(ctx: Context) : View.OnTouchListener {

    private val gestureDetector: GestureDetector

    init {
        gestureDetector = GestureDetector(ctx, GestureListener())
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    open fun onSwipeLeft() {}

    open fun onSwipeRight() {}

    open fun onSwipeUp() {}

    open fun onSwipeDown() {}


    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        /**
         * Example: dx -150, dy 40 and velocityX -300 pass both thresholds of 100, so onSwipeLeft
         * runs. When |dx| equals |dy|, only the vertical check applies.
         */
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            var result = false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > distanceThreshold && Math.abs(velocityX) > velocityThreshold) {
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                        result = true
                    }
                } else if (Math.abs(diffY) > distanceThreshold && Math.abs(velocityY) > velocityThreshold) {
                    if (diffY > 0) {
                        onSwipeDown()
                    } else {
                        onSwipeUp()
                    }
                    result = true
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            return result
        }
    }

    companion object {
        /**
         * Shared by all instances. Travel in pixels and speed in pixels per second must both
         * strictly exceed 100.
         */
        private var distanceThreshold = 100
        private var velocityThreshold = 100
    }
}
