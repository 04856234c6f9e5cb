// Replaces com.takusemba.spotlight.target.Target (Spotlight 1.x), which no registry here serves.
// A small stand-in written for this build: one step of a Spotlight. getOverlay() is the view
// shown over the dimmed screen during the step; the other members are what Spotlight reads to
// draw the step.
package com.takusemba.spotlight.target;

import android.animation.TimeInterpolator;
import android.graphics.PointF;
import android.view.View;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.shape.Shape;

public interface Target {

    View getOverlay();

    /** The centre of the hole, in window coordinates. */
    PointF getPoint();

    Shape getShape();

    long getDuration();

    TimeInterpolator getAnimation();

    OnTargetStateChangedListener getListener();
}
