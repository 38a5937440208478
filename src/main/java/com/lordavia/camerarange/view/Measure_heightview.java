/*
 * A horizontal ruler view for choosing a number. Touch drags become whole steps of value, clamped
 * to the range, and each real change redraws the view and notifies the listener. onDraw places
 * each tick by its distance in steps from the current value, so the scale shifts under a pointer
 * fixed at the centre. Sizes come from density in the constructor or from setParam, and the range
 * comes from setValueRange; both call invalidate.
 */
package com.lordavia.camerarange.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal ruler for picking a value, such as a person's height in cm: dragging sideways moves
 * the scale under a fixed pointer in the middle, one step per tick.
 */
public class Measure_heightview extends View {
    public int pointerWidth;
    public int longLineHeight;
    public int pointerHeight;
    public int lineSpace;
    public int shortLineHeight;
    public int textSize;

    /**
     * The defaults give 170 within 20 to 200, moving 1 per tick.
     */
    public float value = 170;
    public float minValue = 20;
    public float maxValue = 200;
    public float step = 1;
    /**
     * The finger's x after the last whole tick was used; it carries part-tick drag from one move
     * event to the next.
     */
    public float lastX;
    public HeightValueListener listener;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface HeightValueListener {
        void onValueChanged(float value);
    }

    public Measure_heightview(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setParam((int) (10 * density), (int) (32 * density), (int) (24 * density),
                (int) (14 * density), (int) (9 * density), (int) (24 * density));
    }

    /**
     * Sizes in pixels: the pointer's width, a whole ten's tick, the pointer's height, the space
     * between ticks, any other tick and the labels' text.
     */
    public void setParam(int pointerWidth, int longLineHeight, int pointerHeight, int lineSpace, int shortLineHeight, int textSize) {
        this.pointerWidth = pointerWidth;
        this.longLineHeight = longLineHeight;
        this.pointerHeight = pointerHeight;
        // Kept at least 1 because onTouchEvent divides by it.
        this.lineSpace = Math.max(lineSpace, 1);
        this.shortLineHeight = shortLineHeight;
        this.textSize = textSize;
        invalidate();
    }

    public void setValueRange(float init, float min, float max, float step) {
        this.minValue = min;
        this.maxValue = max;
        this.step = step;
        // The start value is clamped into the range, so init 250 with max 200 gives 200.
        this.value = Math.max(min, Math.min(max, init));
        invalidate();
    }

    public void setValueChangeListener(HeightValueListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging left brings the larger values under the pointer.
                int ticks = (int) ((lastX - x) / lineSpace);
                if (ticks != 0) {
                    // Only the distance used up is taken off, so slow drags still add up to a
                    // tick.
                    lastX -= ticks * lineSpace;
                    float newValue = Math.max(minValue, Math.min(maxValue, value + ticks * step));
                    // At either end the clamped value equals the old one, so there is no redraw or
                    // callback.
                    if (newValue != value) {
                        value = newValue;
                        invalidate();
                        if (listener != null) {
                            listener.onValueChanged(value);
                        }
                    }
                }
                break;
        }
        // Returning true for the down event is what makes the view get the later move events.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2);
        paint.setTextSize(textSize);
        // The number of steps in the range; (200 - 20) / 1 gives 180, so 181 ticks.
        int count = Math.round((maxValue - minValue) / step);
        for (int i = 0; i <= count; i++) {
            float tickValue = minValue + i * step;
            // Tick 172 with value 170 and step 1 sits 2 * lineSpace right of the centre.
            float x = centerX + (tickValue - value) / step * lineSpace;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            // Each multiple of ten gets a long tick and a label centred by its measured width, one
            // textSize below the tick.
            if (Math.round(tickValue) % 10 == 0) {
                canvas.drawLine(x, 0, x, longLineHeight, paint);
                String label = String.valueOf(Math.round(tickValue));
                canvas.drawText(label, x - paint.measureText(label) / 2, longLineHeight + textSize, paint);
            } else {
                canvas.drawLine(x, 0, x, shortLineHeight, paint);
            }
        }
        // the pointer
        paint.setColor(Color.RED);
        // A downward triangle at the top centre, then a line to the long tick's height.
        Path pointer = new Path();
        pointer.moveTo(centerX - pointerWidth / 2f, 0);
        pointer.lineTo(centerX + pointerWidth / 2f, 0);
        pointer.lineTo(centerX, pointerHeight);
        pointer.close();
        canvas.drawPath(pointer, paint);
        canvas.drawLine(centerX, 0, centerX, longLineHeight, paint);
    }
}
