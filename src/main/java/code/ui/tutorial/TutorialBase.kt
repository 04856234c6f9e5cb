/*
 * Builds and runs Spotlight tutorials. Subclasses create targets with the create/add helpers, fill
 * each overlay with setupTutorialView, then hand the list to showSpotlight. Every overlay must
 * contain a btnNext view, which showSpotlight wires to close the current target and reveal the
 * next overlay by index. When the spotlight ends, the owner's dismissTutorial runs. Target shape
 * sizes come from dp values, dimension resources or a Shape the caller supplies.
 */
package code.ui.tutorial

import android.app.Activity
import android.content.Context
import android.support.annotation.DimenRes
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

import code.utils.Res

import com.takusemba.spotlight.OnSpotlightStateChangedListener
import com.takusemba.spotlight.OnTargetStateChangedListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.shape.Shape
import com.takusemba.spotlight.target.CustomTarget
import com.takusemba.spotlight.target.Target

import vom.cleanfm.R

open class TutorialBase {

    @JvmField protected val baseMargin = 40
    @JvmField protected val basePadding = 50
    private val baseRadius = 100

    protected fun getBaseMargin(): Int {
        return baseMargin
    }

    protected fun getBasePadding(): Int {
        return basePadding
    }


    /**
     * Runs the spotlight over the owner's activity and does not close it on outside touches, so
     * progress comes from each overlay's btnNext.
     */
    protected fun showSpotlight(baseViewOwner: TutorialViewsOwner, targets: ArrayList<Target>) {
        val spotlight = Spotlight.with(baseViewOwner.getTutorialActivity())
                .setOverlayColor(R.color.tutorial_background)
                .setDuration(10L)
                .setAnimation(DecelerateInterpolator(0.5f))
                .setTargets(targets)
                .setClosedOnTouchedOutside(false)
                .setOnSpotlightStateListener(object : OnSpotlightStateChangedListener {
                    override fun onStarted() {
                    }

                    override fun onEnded() {
                        baseViewOwner.dismissTutorial()
                    }

                })
        spotlight.start()
        // The copy gives the click handlers a fixed list to index, even if the caller later
        // changes targets.
        val targetsSave = ArrayList<Target>(targets)
        targetsSave.forEachIndexed { index, target ->
            target.getOverlay().findViewById<View>(code.R.id.btnNext).setOnClickListener {
                spotlight.closeCurrentTarget()
                // Shows only the overlay at index + 1. On the last target that index is past the
                // end, so every overlay ends up hidden.
                highlightTarget(index + 1, targetsSave)
            }
        }

    }

    /**
     * Makes the overlay at selected VISIBLE and sets all others to GONE. A selected value outside
     * 0 until size hides every overlay.
     */
    protected fun highlightTarget(selected: Int, targets: ArrayList<Target>) {
        targets.forEachIndexed { index, target ->
            val view = target.getOverlay()
            if (index == selected) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
    }

    protected fun inflateView(context: Context, @LayoutRes layout: Int): View {
        // With a non-null root, inflate attaches the layout to that new FrameLayout and returns
        // the FrameLayout. Callers therefore get a wrapper around the layout, and findViewById
        // still reaches its children.
        return LayoutInflater.from(context).inflate(layout, FrameLayout(context))
    }

    protected fun addTarget(context: Activity, targets: ArrayList<Target>, view: View?, overlay: View, radius: Int, onStarted: (() -> Unit)? = null, nextFun: (() -> Unit)? = null) {
        // A null view adds nothing, so targets for missing views are skipped. nextFun becomes the
        // target's onEnded callback.
        if (view != null) {
            targets.add(
                    createCircleTarget(
                            context,
                            view,
                            overlay,
                            radius,
                            onStarted,
                            nextFun
                    )
            )
        }
    }

    /**
     * Highlights view with any Shape, such as Rectangle. The callbacks run when this target starts
     * and ends.
     */
    protected fun createTarget(context: Activity, view: View, overlay: View, shape: Shape, onStarted: (() -> Unit)? = null, onEnded: (() -> Unit)? = null): Target {
        return CustomTarget.Builder(context)
                .setPoint(view)
                .setShape(shape)
                .setDuration(100L)
                .setAnimation(DecelerateInterpolator(0.5f))
                .setOverlay(overlay)
                .setOnSpotlightStartedListener(object : OnTargetStateChangedListener<CustomTarget> {
                    override fun onStarted(target: CustomTarget) {
                        onStarted?.invoke()
                    }

                    override fun onEnded(target: CustomTarget) {
                        onEnded?.invoke()

                    }

                })
                .build()
    }

    /**
     * Centres on raw coordinates instead of a view. radius is a dimension resource id resolved
     * through Res.getDimension.
     */
    protected fun createCircleTargetAt(context: Activity, x: Float, y: Float, overlay: View, @DimenRes radius: Int, onStarted: (() -> Unit)? = null, onEnded: (() -> Unit)? = null): Target {
        return CustomTarget.Builder(context)
                .setPoint(x, y)
                .setShape(Circle(Res.getDimension(radius)))
                .setDuration(100L)
                .setAnimation(DecelerateInterpolator(0.5f))
                .setOverlay(overlay)
                .setOnSpotlightStartedListener(object : OnTargetStateChangedListener<CustomTarget> {
                    override fun onStarted(target: CustomTarget) {
                        onStarted?.invoke()
                    }

                    override fun onEnded(target: CustomTarget) {
                        onEnded?.invoke()

                    }

                })
                .build()
    }

    protected fun createCircleTarget(context: Activity, view: View, overlay: View, radius: Int, onStarted: (() -> Unit)? = null, onEnded: (() -> Unit)? = null): Target {

        return CustomTarget.Builder(context)
                .setPoint(view)
                .setShape(Circle(Res.dpToPx(radius).toFloat()))
                .setDuration(100L)
                .setAnimation(DecelerateInterpolator(0.5f))
                .setOverlay(overlay)
                .setOnSpotlightStartedListener(object : OnTargetStateChangedListener<CustomTarget> {
                    override fun onStarted(target: CustomTarget) {
                        onStarted?.invoke()
                    }

                    override fun onEnded(target: CustomTarget) {
                        onEnded?.invoke()

                    }

                })
                .build()


    }


    /**
     * Resolves description from a string resource and delegates. title and nextTitle are still
     * passed as resource ids.
     */
    protected fun setupTutorialViewWithResId(view: View, top: Int = 0, marginBottom: Int = 0, left: Int = 0, right: Int = 0, gravity: Int, @StringRes title: Int? = null, @StringRes description: Int, @StringRes nextTitle: Int = R.string.tutorial_btn_next): View {
        return setupTutorialView(view, top, marginBottom, left, right, gravity, title, Res.getString(description), nextTitle)
    }


    protected fun setupTutorialView(view: View, top: Int = 0, marginBottom: Int = 0, left: Int = 0, right: Int = 0, gravity: Int, @StringRes title: Int? = null, description: String, @StringRes nextTitle: Int = R.string.tutorial_btn_next): View {
        // The offsets become the view's padding; marginBottom is applied as bottom padding, not as
        // a margin.
        view.setPadding(left, top, right, marginBottom)
        val llBase = view.findViewById<LinearLayout>(code.R.id.llTutorialBase)
        // One gravity value aligns the container and both text views.
        llBase.gravity = gravity
        val tvTitle = view.findViewById<AppCompatTextView>(R.id.title)
        // A null title hides the title view. Otherwise the title is shown with its resolved
        // string.
        if (title == null)
            tvTitle.visibility = View.GONE
        else {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = Res.getString(title)
            tvTitle.gravity = gravity
        }
        val tvMessage = view.findViewById<AppCompatTextView>(code.R.id.message)
        tvMessage.setText(description)
        tvMessage.gravity = gravity
        // This is the same btnNext that showSpotlight later gives the next-step click handler.
        val button = view.findViewById<AppCompatButton>(code.R.id.btnNext)

        button.setText(Res.getString(nextTitle))
        return view
    }

    protected fun getScreenY(v: View?): Int {
        // Returns v's Y position on screen. For a null v the array stays zero-filled, so the
        // result is 0.
        val loc = IntArray(2)
        v?.let {
            it.getLocationOnScreen(loc)
        }
        return loc[1]
    }
}
