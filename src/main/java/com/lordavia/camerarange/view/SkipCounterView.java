/*
 * Draws a round countdown badge: a black disc, a white arc that grows clockwise from the top as
 * time runs out, and centered text. The text shows the whole seconds left or, under one second,
 * the skip string resource. run() is meant for a background thread: while the public running flag
 * is true, it posts a redraw and takes 100 ms off remaining per 100 ms sleep. onMeasure fits both
 * labels and the arc bounds to the measured size, so drawing relies on a measure pass having run
 * first.
 */
package com.lordavia.camerarange.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lordavia.camerarange.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The countdown
 *
 **/
public class SkipCounterView extends View implements Runnable {

    /**
     * Index 0 holds the skip text. Index 1 holds the template "9", whose fitted size and bounds
     * are used for every digit.
     */
    public List<CounterLabel> labels = null;
    public Paint strokePaint;
    public Paint fillPaint;
    public TextPaint textPaint;

    public long duration = 9000L;
    /**
     * Milliseconds left. run() lowers it, and onDraw turns duration minus this into the arc sweep.
     */
    public long remaining = duration;
    public RectF arcBounds = new RectF();

    /**
     * run() loops only while this flag is true, so clearing it stops the countdown after the
     * current sleep.
     */
    public boolean running = false;

    public final class CounterLabel {
        public String text;
        public Rect bounds;
        public float textSize;

        public CounterLabel(String text) {
            this.text = text;
            this.bounds = new Rect();
        }
    }

    public interface OnTimeOutListener {

    }

    public SkipCounterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4.0f);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.SANS_SERIF);
        strokePaint.setColor(Color.WHITE);
        fillPaint.setColor(Color.BLACK);

        labels = new ArrayList<>();
        labels.add(new CounterLabel(getContext().getString(R.string._skip)));
        labels.add(new CounterLabel("9"));

        // In the layout editor the counter shows as finished: a full ring and the skip text.
        if (isInEditMode())
            remaining = 0;
    }

    public void setOnTimeOutListener(OnTimeOutListener listener) {

    }

    /**
     * Starts at a text size equal to maxHeight; if the text is then wider than maxWidth, the size
     * is scaled down in proportion. Size 60 giving 120 px of text with maxWidth 60 becomes 30.
     * Bounds are measured again so onDraw centers with the final size.
     */
    public final void fitLabel(int maxWidth, int maxHeight, CounterLabel label) {
        float size = maxHeight;
        textPaint.setTextSize(size);
        textPaint.getTextBounds(label.text, 0, label.text.length(), label.bounds);
        if (label.bounds.width() > maxWidth) {
            size = size * maxWidth / label.bounds.width();
            textPaint.setTextSize(size);
            textPaint.getTextBounds(label.text, 0, label.text.length(), label.bounds);
        }
        label.textSize = size;
    }

    public final void setArcBounds(int w, int h) {
        // The 2 px inset, half the 4 px stroke, keeps the arc's stroke inside the view.
        arcBounds.left = 2;
        arcBounds.right = w - 2;
        arcBounds.top = 2;
        arcBounds.bottom = h - 2;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // Duration 9000 with remaining 4500 gives 4500 / 9000 × 360 = 180°, a half ring starting
        // at 270°, the top.
        float sweep = (float) (duration - remaining) / duration * 360.0f;
        canvas.drawCircle(cx, cy, cx, fillPaint);
        // draw arc
        canvas.drawArc(arcBounds, 270.0f, sweep, false, strokePaint);

        // draw text
        CounterLabel label = labels.get(remaining < 1000L ? 0 : 1);
        textPaint.setTextSize(label.textSize);
        // Integer division drops the fraction, so remaining 4500 shows "4", centered with the
        // bounds fitted for "9".
        String rem = remaining < 1000L ? label.text : Long.toString(remaining / 1000L);
        canvas.drawText(rem, cx - (label.bounds.width() / 2) - label.bounds.left,
                cy - (label.bounds.height() / 2) - label.bounds.top, textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Without an exact size the view asks for 90 px, or less if the parent allows less.
            width = Math.min(90, widthSize);
        } else {
            width = 90;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(90, heightSize);
        } else {
            height = 90;
        }

        setMeasuredDimension(width, height);
        // Labels get two thirds of each side, so a 90 px view fits text into 60 × 60.
        int maxWidth = (width / 3) * 2;
        int maxHeight = (height / 3) * 2;
        for (CounterLabel label : labels) {
            fitLabel(maxWidth, maxHeight, label);
        }
        setArcBounds(width, height);
    }

    @Override
    public void run() {
        try {
            // The redraw is posted before the decrement; from 9000 the loop runs 90 times and ends
            // at 0. An interrupt ends the loop without further updates.
            while (running && remaining > 0) {
                this.postInvalidate();
                remaining -= 100L;
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {}
    }

    /**
     * Restarts the count from the new duration, which empties the arc.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        remaining = duration;
    }
}
