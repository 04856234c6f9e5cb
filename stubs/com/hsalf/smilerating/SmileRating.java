// Replaces com.hsalf.smilerating.SmileRating (the SmileRating library), which no registry here
// serves. A small stand-in written for this build: a row of five faces drawn as plain circles;
// tapping one selects it (drawn filled, with its name shown under the row). setNameForSmile(smile,
// name) names face 0..4; getRating() gives the chosen face as 1..5, or 0 while none is chosen.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Faces are drawn as plain circles, with the chosen one filled in a fixed yellow, and a choice is
 * made only when a touch is released, unlike the library, which draws animated smiley faces.
 */
public class SmileRating extends View {

    private static final int COUNT = 5;

    private final String[] names = new String[COUNT];
    private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected = -1;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        facePaint.setStrokeWidth(2 * density);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < COUNT; i++) {
            names[i] = "";
        }
    }

    public void setNameForSmile(int smile, String name) {
        if (smile >= 0 && smile < COUNT) {
            names[smile] = name == null ? "" : name;
            invalidate();
        }
    }

    public int getRating() {
        return selected + 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (COUNT * 56 * getResources().getDisplayMetrics().density);
        }
        int cell = width / COUNT;
        int height = resolveSize((int) (cell + textPaint.getTextSize() * 2), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) COUNT;
        float radius = cell * 0.35f;
        for (int i = 0; i < COUNT; i++) {
            float cx = cell * i + cell / 2;
            float cy = cell / 2;
            boolean on = i == selected;
            facePaint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            facePaint.setColor(on ? Color.rgb(255, 193, 7) : Color.GRAY);
            canvas.drawCircle(cx, cy, radius, facePaint);
        }
        if (selected >= 0) {
            canvas.drawText(names[selected], cell * selected + cell / 2,
                    cell + textPaint.getTextSize(), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int index = (int) (event.getX() / (getWidth() / (float) COUNT));
            selected = Math.max(0, Math.min(COUNT - 1, index));
            invalidate();
            performClick();
        }
        return true;
    }
}
