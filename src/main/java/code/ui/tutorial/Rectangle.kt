/*
 * Draws a rounded rectangle as a Spotlight shape. It is centred on the target point, sized by
 * width and height times the animation scale, then shifted by fixed offsets that scale does not
 * affect.
 */
package code.ui.tutorial

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

import com.takusemba.spotlight.shape.Shape

class Rectangle constructor(private val height: Float, private val width: Float, private val offsetX: Float = 0f, private val offsetY: Float = 0f) : Shape {
    constructor(height: Int, width: Int) : this(height.toFloat(), width.toFloat())


    override fun draw(canvas: Canvas, point: PointF, scale: Float, paint: Paint) {
        val left = point.x - width * scale / 2 + offsetX
        val top = point.y - height * scale / 2 + offsetY
        val right = point.x + width * scale / 2 + offsetX
        val bottom = point.y + height * scale / 2 + offsetY

        // The corner radius is height / 6 and does not follow scale. For example, height 60 gives
        // radius 10, and with width 120, scale 1 and point (100,200) the bounds are
        // 40,170,160,230.
        canvas.drawRoundRect(left, top, right, bottom, height / 6, height / 6, paint)
    }

}
