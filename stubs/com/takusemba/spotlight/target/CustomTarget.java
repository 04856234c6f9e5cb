// Replaces com.takusemba.spotlight.target.CustomTarget (Spotlight 1.x), which no registry here
// serves. A small stand-in written for this build: a target with a shape at a point (a view's
// centre or given coordinates) and an overlay view. Builder members: setPoint (a view or x, y),
// setShape, setDuration, setAnimation, setOverlay, setOnSpotlightStartedListener, build.
package com.takusemba.spotlight.target;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.shape.Shape;

public class CustomTarget implements Target {

    private final View pointView;
    private final PointF point;
    private final Shape shape;
    private final long duration;
    private final TimeInterpolator animation;
    private final View overlay;
    private final OnTargetStateChangedListener listener;

    private CustomTarget(Builder builder) {
        pointView = builder.pointView;
        point = builder.point;
        shape = builder.shape;
        duration = builder.duration;
        animation = builder.animation;
        overlay = builder.overlay;
        listener = builder.listener;
    }

    @Override
    public View getOverlay() {
        return overlay;
    }

    /** A view's centre is read when the target is shown, so it follows the laid-out view. */
    @Override
    public PointF getPoint() {
        if (pointView != null) {
            int[] location = new int[2];
            pointView.getLocationInWindow(location);
            return new PointF(location[0] + pointView.getWidth() / 2f, location[1] + pointView.getHeight() / 2f);
        }
        return point;
    }

    @Override
    public Shape getShape() {
        return shape;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public TimeInterpolator getAnimation() {
        return animation;
    }

    @Override
    public OnTargetStateChangedListener getListener() {
        return listener;
    }

    public static class Builder {

        private final Activity context;
        private View pointView;
        private PointF point = new PointF(0f, 0f);
        private Shape shape = new Circle(100f);
        private long duration = 1000L;
        private TimeInterpolator animation = new DecelerateInterpolator(2f);
        private View overlay;
        private OnTargetStateChangedListener<CustomTarget> listener;

        public Builder(Activity context) {
            this.context = context;
        }

        /**
         * Unlike Spotlight, whose builder reads the view's window location here and fixes the
         * point at once, this stub keeps the view and measures its centre each time getPoint is
         * called.
         */
        public Builder setPoint(View view) {
            pointView = view;
            return this;
        }

        public Builder setPoint(float x, float y) {
            pointView = null;
            point = new PointF(x, y);
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setAnimation(TimeInterpolator animation) {
            this.animation = animation;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder setOnSpotlightStartedListener(OnTargetStateChangedListener<CustomTarget> listener) {
            this.listener = listener;
            return this;
        }

        public CustomTarget build() {
            if (overlay == null) {
                overlay = new View(context);
            }
            return new CustomTarget(this);
        }
    }
}
