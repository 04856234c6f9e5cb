// Replaces com.github.chrisbanes.photoview.OnPhotoTapListener (PhotoView), which no registry here
// serves. A small stand-in written for this build: told of a single tap on the shown photo, with
// the tap's place as fractions (0..1) of the photo's width and height.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    void onPhotoTap(ImageView view, float x, float y);
}
