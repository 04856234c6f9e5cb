// Replaces com.takusemba.spotlight.OnTargetStateChangedListener (Spotlight 1.x), which no registry
// here serves. A small stand-in written for this build, with the app's obfuscated names:
// a(target) = onStarted (the target is shown), b(target) = onEnded (the target is closed).
package com.takusemba.spotlight;

import com.takusemba.spotlight.target.Target;

public interface OnTargetStateChangedListener<T extends Target> {

    void a(T target);

    void b(T target);
}
