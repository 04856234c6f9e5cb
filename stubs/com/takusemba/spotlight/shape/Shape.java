// Replaces com.takusemba.spotlight.shape.Shape (Spotlight 1.x), which no registry here serves.
// A small stand-in written for this build: the hole a target cuts into the dimmed overlay.
// draw(canvas, point, value, paint) draws it centred on point, grown by value (0..1 while the
// target opens).
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Shape {

    void draw(Canvas canvas, PointF point, float value, Paint paint);
}
