// Replaces com.github.chrisbanes.photoview.PhotoView, which no registry here serves.
// A small stand-in written for this build: an ImageView shown through a PhotoViewAttacher
// (zoom by pinch or double tap, drag when zoomed). It makes its own attacher; a
// PhotoViewAttacher created on it later takes its place.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PhotoView extends AppCompatImageView {

    PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The first call comes from ImageView's own constructor, before any attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }
}
