// Replaces com.takusemba.spotlight.OnTargetStateChangedListener (Spotlight 1.x), which no registry
// here serves. A small stand-in written for this build: onStarted (the target is shown), onEnded (the target
// is closed).
package com.takusemba.spotlight;

import com.takusemba.spotlight.target.Target;

public interface OnTargetStateChangedListener<T extends Target> {

    void onStarted(T target);

    void onEnded(T target);
}
