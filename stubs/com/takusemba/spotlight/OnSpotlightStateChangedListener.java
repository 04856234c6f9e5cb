// Replaces com.takusemba.spotlight.OnSpotlightStateChangedListener (Spotlight 1.x), which no
// registry here serves. A small stand-in written for this build: onStarted (the overlay appears), onEnded (the last
// target closed, overlay removed).
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {

    void onStarted();

    void onEnded();
}
