/*
 * Draws text with an outline by keeping a second, hidden TextView that paints the same text with a
 * 20-pixel stroke in a fixed color, drawn under this view's normal fill. The shadow is mirrored on
 * each pass. Measure and layout give it the same size so its text wraps alike, layout params are
 * shared, and both onMeasure and onDraw copy the text across.
 */
package com.lordavia.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class StrokeTextView extends TextView {
    public TextView shadowView = null;

    public StrokeTextView(Context context) {
        super(context);
        shadowView = new TextView(context);
    }

    /**
     * Called only by the constructors that take attributes. Gravity is copied once here, so later
     * setGravity calls don't reach the shadow.
     */
    public void setupStroke() {
        Paint outlinePaint = shadowView.getPaint();
        outlinePaint.setStrokeWidth(20);
        outlinePaint.setStyle(Paint.Style.STROKE);
        shadowView.setTextColor(Color.parseColor("#06C1AE"));
        shadowView.setGravity(getGravity());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A text change on a fixed-size view only invalidates, without a new measure, so the
        // shadow text is also synced here.
        if (!getText().equals(shadowView.getText())) {
            shadowView.setText(getText());
        }
        // The stroke is drawn first so that the fill painted by super.onDraw covers its inner
        // half, leaving an outline around each glyph.
        shadowView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        shadowView.layout(left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence text = shadowView.getText();
        // The shadow text is synced here and in onDraw because setText is not overridden.
        // postInvalidate redraws with the new outline.
        if (text == null || !text.equals(getText())) {
            shadowView.setText(getText());
            postInvalidate();
        }
        shadowView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // The shadow gets the same params object, so both views are sized by the same rules.
        shadowView.setLayoutParams(params);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        shadowView = new TextView(context, attrs);
        setupStroke();
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowView = new TextView(context, attrs, defStyleAttr);
        setupStroke();
    }
}
