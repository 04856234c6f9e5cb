// Replaces com.takusemba.spotlight.Spotlight (Spotlight 1.x), which no registry here serves.
// A small stand-in written for this build: it dims the activity with a full-screen layer and
// shows the targets one at a time (each target's shape cut out of the dimmed layer, its overlay
// view on top), calling the state listeners as the spotlight and each target start and end.
// Members: static with, setOverlayColor (@ColorRes), setDuration, setAnimation, setTargets,
// setClosedOnTouchedOutside, setOnSpotlightStateListener, start, closeCurrentTarget (goes on to
// the next target, or closes the spotlight after the last).
package com.takusemba.spotlight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.takusemba.spotlight.target.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Spotlight {

    private final WeakReference<Activity> activityRef;
    private final ArrayList<Target> targets = new ArrayList<>();
    private int overlayColor = 0xCC000000;
    private long duration = 1000L;
    private TimeInterpolator animation = new DecelerateInterpolator(2f);
    private boolean closedOnTouchedOutside = true;
    private OnSpotlightStateChangedListener listener;
    private SpotlightView spotlightView;
    private boolean closing;

    private Spotlight(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(int overlayColorRes) {
        Activity activity = activityRef.get();
        if (activity != null) {
            overlayColor = ContextCompat.getColor(activity, overlayColorRes);
        }
        return this;
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public <T extends Target> Spotlight setTargets(ArrayList<T> targets) {
        this.targets.clear();
        this.targets.addAll(targets);
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    /** start(): fades the dimmed layer in over the activity, then shows the first target. */
    public void start() {
        Activity activity = activityRef.get();
        if (activity == null || spotlightView != null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        spotlightView = new SpotlightView(activity, overlayColor);
        spotlightView.setOnClickListener(v -> {
            if (closedOnTouchedOutside) {
                closeCurrentTarget();
            }
        });
        decorView.addView(spotlightView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(spotlightView, View.ALPHA, 0f, 1f);
        fadeIn.setDuration(duration);
        fadeIn.setInterpolator(animation);
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (listener != null) {
                    listener.onStarted();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                startTarget();
            }
        });
        fadeIn.start();
    }

    /** closeCurrentTarget(): closes the shown target, then shows the next or ends the spotlight. */
    @SuppressWarnings("unchecked")
    public void closeCurrentTarget() {
        if (spotlightView == null || targets.isEmpty() || closing) {
            return;
        }
        closing = true;
        Target target = targets.get(0);
        spotlightView.turnDown(target, SpotlightView.onEnd(() -> {
            closing = false;
            targets.remove(0);
            if (target.getListener() != null) {
                target.getListener().onEnded(target);
            }
            if (targets.isEmpty()) {
                finish();
            } else {
                startTarget();
            }
        }));
    }

    @SuppressWarnings("unchecked")
    private void startTarget() {
        if (spotlightView == null) {
            return;
        }
        if (targets.isEmpty()) {
            finish();
            return;
        }
        Target target = targets.get(0);
        spotlightView.turnUp(target, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (target.getListener() != null) {
                    target.getListener().onStarted(target);
                }
            }
        });
    }

    private void finish() {
        SpotlightView view = spotlightView;
        if (view == null) {
            return;
        }
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        fadeOut.setDuration(duration);
        fadeOut.setInterpolator(animation);
        fadeOut.addListener(SpotlightView.onEnd(() -> {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            spotlightView = null;
            if (listener != null) {
                listener.onEnded();
            }
        }));
        fadeOut.start();
    }
}
