package code.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * Returns the result of [param] when [condition] is true, otherwise null.
 */
fun <T> lazyValueIf(condition: Boolean, param: () -> T): T? =
        if (condition) param() else null

/**
 * Returns [value] when [condition] is true, otherwise null.
 */
fun <T> valueIf(condition: Boolean, value: T): T? =
        if (!condition) null else value

/**
 * After [delay], show a ripple effect on the view.
 */
fun View.showRipple(delay : Long){
    // The pressed state is set on an animation frame after delay and cleared 400 ms later, so the
    // view's pressed drawable shows briefly.
    this.postOnAnimationDelayed({
        this.isPressed = true
        this.postOnAnimationDelayed({
            this.isPressed = false
        },400)
    },delay)
}

/**
 * This animates translationY to 0, not alpha. GONE is applied only in onAnimationEnd, so the view
 * stays visible while it runs.
 */
fun View.animateGoneAlpha(duration: Long) {
    this.animate()
        .translationY(0f)
        .setDuration(duration)
        .setListener(object : AnimatorListenerAdapter() {
            // setListener replaces any listener already on this view's animator.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                this@animateGoneAlpha.visibility = View.GONE
            }
        })
}

fun View.animateVisibleAlpha(duration: Long) {
    this.alpha = 0f
    this.visibility = View.VISIBLE
    this.animate()
        .alpha(1f)
        .setDuration(duration)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                this@animateVisibleAlpha.visibility = View.VISIBLE
            }
        })
}

/**
 * Use it:
 * view.setMargin(right = 10, bottom = 5)
 * view.setMargin(left = 10)
 */
fun View.setMargin(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    // Throws if layoutParams is null or not MarginLayoutParams. A null argument keeps that side's
    // current margin.
    val marginRules = layoutParams as ViewGroup.MarginLayoutParams
    marginRules.setMargins(
            left ?: marginRules.leftMargin,
            top ?: marginRules.topMargin,
            right ?: marginRules.rightMargin,
            bottom ?: marginRules.bottomMargin
    )
    // Reassigning layoutParams requests a layout, so the new margins take effect.
    layoutParams = marginRules
}

/**
 * Use it:
 * view.setOnSingleClickListener {
 *     doSomething()
 * }
 */
fun View.setOnSingleClickListener(block: () -> Unit) {
    // Each call installs a new listener with its own 1000 ms window.
    setOnClickListener(OnSingleClickListener(block))
}

/**
 * Runs [block] when the receiver is true and returns its result; null when it is false, so
 * `cond.invokeIf { ... } ?: other()` runs other() only when cond is false.
 */
fun <T> Boolean.invokeIf(block: () -> T): T? = if (this) block() else null

/**
 * [value] when the receiver is true, otherwise null (the receiver form of [valueIf]).
 */
fun <T> Boolean.nullIf(value: T): T? = valueIf(this, value)

/**
 * Plain-function forms of the animations above, for callers passing the view as an argument.
 */
@JvmName("animateGoneAlphaOf")
fun animateGoneAlpha(view: View, duration: Long) = view.animateGoneAlpha(duration)

@JvmName("animateVisibleAlphaOf")
fun animateVisibleAlpha(view: View, duration: Long) = view.animateVisibleAlpha(duration)
