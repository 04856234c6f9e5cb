// Part of the stand-in for com.takusemba.spotlight (Spotlight 1.x), which no registry here serves;
// written for this build. The full-screen layer Spotlight adds over the activity: it dims the
// screen with the overlay colour, cuts the current target's shape out of it (growing or shrinking
// with the animated value) and holds the target's overlay view.
package com.takusemba.spotlight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.FrameLayout;

import com.takusemba.spotlight.shape.Shape;
import com.takusemba.spotlight.target.Target;

class SpotlightView extends FrameLayout {

    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int overlayColor;
    private final int[] ownLocation = new int[2];
    private Shape shape;
    private PointF point;
    private float value;
    private ValueAnimator animator;

    SpotlightView(Context context, int overlayColor) {
        super(context);
        this.overlayColor = overlayColor;
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    /** Shows the target: its overlay view, and its hole opening from nothing. */
    void turnUp(Target target, Animator.AnimatorListener listener) {
        removeAllViews();
        if (target.getOverlay() != null) {
            addView(target.getOverlay());
        }
        PointF windowPoint = target.getPoint();
        getLocationInWindow(ownLocation);
        point = new PointF(windowPoint.x - ownLocation[0], windowPoint.y - ownLocation[1]);
        shape = target.getShape();
        animate(target, 0f, 1f, listener);
    }

    /** Closes the target's hole; the listener hears when it is closed. */
    void turnDown(Target target, Animator.AnimatorListener listener) {
        animate(target, 1f, 0f, listener);
    }

    private void animate(Target target, float from, float to, Animator.AnimatorListener listener) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(target.getDuration());
        animator.setInterpolator(target.getAnimation());
        animator.addUpdateListener(animation -> {
            value = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(listener);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(overlayColor);
        if (shape != null && point != null) {
            shape.draw(canvas, point, value, holePaint);
        }
    }

    static AnimatorListenerAdapter onEnd(Runnable action) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                action.run();
            }
        };
    }
}
