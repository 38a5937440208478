/*
 * Shows a ToggleButton as a pair of background drawables, one for checked and one for unchecked,
 * with its on/off text emptied. The drawables come from the tib_drawable_on/off attributes or the
 * setters. updateBackground applies the one matching isChecked after layout, on setChecked and
 * whenever a drawable is replaced.
 */
package com.lordavia.camerarange.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.lordavia.camerarange.R;

public class ToggleImageButton extends ToggleButton {

    /**
     * Backgrounds for the two states; while one is null, that state keeps whatever background is
     * current.
     */
    public Drawable onDrawable;
    public Drawable offDrawable;

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
        resetState();
    }

    public ToggleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs);
        resetState();
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToggleImageButton, 0, 0);
        onDrawable = typedArray.getDrawable(R.styleable.ToggleImageButton_tib_drawable_on);
        offDrawable = typedArray.getDrawable(R.styleable.ToggleImageButton_tib_drawable_off);
        typedArray.recycle();
    }

    public final void resetState() {
        // Empty on/off texts, so the button shows only its background.
        setTextOn("");
        setTextOff("");

        // Passes through ToggleButton.setChecked with the opposite state and back, ending in the
        // original state. Because it calls super, this class's override and its background swap
        // are skipped here.
        boolean p = !isChecked();
        super.setChecked(p);
        super.setChecked(!p);
    }

    public final void updateBackground() {
        boolean checked = isChecked();
        if (checked && onDrawable != null) {
            setBackgroundDrawable(onDrawable);

        } else if (!checked && offDrawable != null) {
            setBackgroundDrawable(offDrawable);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Applies the background on each layout, so drawables read from attributes take effect at
        // the first layout pass.
        updateBackground();
    }

    @Override
    public void setChecked(boolean checked) {
        // Every checked change made through this method swaps the background to match.
        super.setChecked(checked);
        updateBackground();
    }

    public void setDrawableOff(Drawable drawable) {
        offDrawable = drawable;
        updateBackground();
    }

    public void setDrawableOn(Drawable drawable) {
        onDrawable = drawable;
        updateBackground();
    }
}
