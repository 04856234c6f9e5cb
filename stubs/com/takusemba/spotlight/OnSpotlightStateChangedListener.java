// Replaces com.takusemba.spotlight.OnSpotlightStateChangedListener (Spotlight 1.x), which no
// registry here serves. A small stand-in written for this build, with the app's obfuscated names:
// a() = onStarted (the overlay appears), b() = onEnded (the last target closed, overlay removed).
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {

    void a();

    void b();
}
