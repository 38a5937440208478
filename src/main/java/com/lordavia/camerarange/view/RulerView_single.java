/*
 * Draws a vertical ruler with tick scales down both long edges and a colored band from the top
 * whose lower edge the user drags. The band's height below the top padding is converted to units
 * and shown as a rotated length label. Both scales are ScaleUnit instances built from the
 * display's ydpi and switched to centimeters, and each draw walks their ticks iterators to place
 * lines and whole-unit numbers. onTouchEvent moves backgroundHeight and invalidates, and onDraw
 * clamps it to the view height before forming the label. Touch down and up are also passed to an
 * optional RulerTouchListener.
 */
package com.lordavia.camerarange.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.camerarange.R;

import java.util.Iterator;

import ui.graphics.DisplayUtils;

public class RulerView_single extends View {
    /**
     * primaryScale drives the right-hand ticks and the label's value and unit; secondaryScale
     * drives only the left-hand ticks.
     */
    public ScaleUnit primaryScale;
    public ScaleUnit secondaryScale;
    public DisplayMetrics displayMetrics;
    public Paint scalePaint;
    public Paint scaleTextPaint;
    public Paint backgroundPaint;
    public Paint labelPaint;
    public Paint pointerFillPaint;
    public Paint pointerStrokePaint;

    public float scaleTextSize;
    public float scaleStrokeWidth;
    public float baseLength;
    public float labelTextSize;
    public float pointerRadius;
    public float pointerStrokeWidth;

    /**
     * Lower edge of the colored band in view pixels. It starts at the value from
     * DisplayUtils.getScreenHeight, drags add to it, and onDraw clamps it to [0, view height].
     */
    public float backgroundHeight = DisplayUtils.getScreenHeight(getContext());
    /**
     * Last pointer position seen, so each ACTION_MOVE applies only the change since the previous
     * event.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Running sum of horizontal movement across ACTION_MOVE events.
     */
    public float dragOffset = 0.0f;

    public int backgroundColor;
    public int scaleColor;
    public int pointerColor;
    public int labelColor;

    public String labelText;

    public RulerTouchListener touchListener;
    /**
     * Reads only primaryScale, which setUnitType keeps in step with secondaryScale.
     */
    public int getUnitType() {
        return primaryScale.unitType;
    }

    /**
     * Writes unitType on both scales directly, so the value skips the TYPE_INCH/TYPE_CENTIMETER
     * check that ScaleUnit.setUnitType applies.
     */
    public void setUnitType(int unitType) {
        primaryScale.unitType = unitType;
        secondaryScale.unitType = unitType;
        invalidate();
    }

    public void setTouchListener(RulerTouchListener listener) {
        this.touchListener = listener;
    }

    public RulerView_single(Context context) {
        this(context, null);
    }

    public RulerView_single(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView_single(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getDimension returns pixels, so fallbacks such as 40 and 100 below are pixel sizes, not
        // dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RulerView, defStyle, 0);

        scaleTextSize = typedArray.getDimension(R.styleable.RulerView_guideScaleTextSize, 40);
        scaleStrokeWidth = typedArray.getDimension(R.styleable.RulerView_graduatedScaleWidth, 8);
        baseLength = typedArray.getDimension(R.styleable.RulerView_graduatedScaleBaseLength, 100);
        scaleColor = typedArray.getColor(R.styleable.RulerView_scaleColor, 0xFF03070A);

        labelTextSize = typedArray.getDimension(R.styleable.RulerView_labelTextSize, 60);
        labelText = typedArray.getString(R.styleable.RulerView_defaultLabelText);
        if(labelText == null) {
            labelText = "Measure with two fingers";
        }
        labelColor = typedArray.getColor(R.styleable.RulerView_labelColor, 0xFF03070A);

        backgroundColor = typedArray.getColor(R.styleable.RulerView_backgroundColor, 0xFFFACC31);

        pointerColor = typedArray.getColor(R.styleable.RulerView_pointerColor, 0xFF03070A);
        pointerRadius = typedArray.getDimension(R.styleable.RulerView_pointerRadius, 60);
        pointerStrokeWidth = typedArray.getDimension(R.styleable.RulerView_pointerStrokeWidth, 8);

        displayMetrics = getResources().getDisplayMetrics();
        // Both scales use the vertical DPI because ticks run along the y axis. With ydpi 420 in
        // centimeters, one unit is 420 / 2.54 ≈ 165.35 px.
        primaryScale = new ScaleUnit(displayMetrics.ydpi);
        secondaryScale = new ScaleUnit(displayMetrics.ydpi);
        // ScaleUnit starts in inches; these calls switch both scales to centimeters.
        secondaryScale.setUnitType(ScaleUnit.TYPE_CENTIMETER);
        primaryScale.setUnitType(ScaleUnit.TYPE_CENTIMETER);


        typedArray.recycle();
        // initPaints copies the sizes and colors read above into the paints, so it must run after
        // them. Later changes to those fields reach the paints only if it runs again.
        initPaints();
    }

    /**
     * Builds the paints once. scalePaint's color is later switched per tick in onDraw.
     */
    public final void initPaints() {
        scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scalePaint.setStrokeWidth(scaleStrokeWidth);
        scalePaint.setTextSize(scaleTextSize);
        scalePaint.setColor(scaleColor);

        scaleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scaleTextPaint.setStrokeWidth(scaleStrokeWidth);
        scaleTextPaint.setTextSize(scaleTextSize);
        scaleTextPaint.setColor(Color.WHITE);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(labelColor);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);

        pointerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerStrokePaint.setColor(pointerColor);
        pointerStrokePaint.setStrokeWidth(pointerStrokeWidth);
        pointerStrokePaint.setStyle(Paint.Style.STROKE);

        pointerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerFillPaint.setColor(Color.WHITE);
        pointerFillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int canvasWidth = getWidth();
        int canvasHeight = getHeight();
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        float rulerLength = canvasWidth;



        // The band spans the full width from the top to backgroundHeight. This frame uses the
        // value from before the clamp further down.
        canvas.drawRect(0, 0, rulerLength, backgroundHeight, backgroundPaint);

        Iterator<ScaleUnit.Tick> it;
        // The iterator stops once a tick's pixel position passes the height below the top padding,
        // so the ticks cover the space from the padding down.
        it = secondaryScale.ticks(canvasHeight - paddingTop);
        // draw the ticks on the left side
        while (it.hasNext()) {
            ScaleUnit.Tick tick = it.next();
            float yCoordinate = tick.position + paddingTop;
            // tick.lengthFactor is a factor in [0, 1]. With the default baseLength 100, factors 1,
            // 0.75 and 0.5 end the line at x 50, 25 and 0.
            float xCoordinate = (tick.lengthFactor * baseLength)-50;

            // Ticks inside the band are white so they show on its color; ticks below it use
            // scaleColor.
            if(yCoordinate < backgroundHeight) {
                scalePaint.setColor(Color.WHITE);
            } else {
                scalePaint.setColor(scaleColor);
            }
            canvas.drawLine(0, yCoordinate, (tick.lengthFactor * baseLength)-50, yCoordinate, scalePaint);

            // Only ticks whose value has no fractional part get a number. In inches the 0.25 step
            // is exact, so indexes 4, 8, 12 give 1, 2, 3.
            if(tick.value % 1 == 0) {
                String tickLabel = "" + (int)tick.value;
                // The number is drawn rotated 90° so it reads down the ruler. Moving y up by half
                // the text width centers it on the tick line, and save/restore keeps the rotation
                // out of later drawing.
                canvas.save();
                float x = xCoordinate + scaleTextSize / 2;
                float y = yCoordinate - scalePaint.measureText(tickLabel) / 2;
                canvas.translate(x, y);
                canvas.rotate(90);
                canvas.drawText(tickLabel, 0, 0, scalePaint);
                canvas.restore();
            }
        }
        scalePaint.setColor(scaleColor);
        it = primaryScale.ticks(canvasHeight - paddingTop);
        // draw the ticks on the right side
        while (it.hasNext()) {
            ScaleUnit.Tick tick = it.next();
            // Right-hand ticks run from this x to the right edge. With baseLength 100, factors 1,
            // 0.75 and 0.5 start at width − 50, width − 25 and width.
            float xCoordinate = rulerLength - (tick.lengthFactor * baseLength)+50;
            float yCoordinate = tick.position + paddingTop;

            if(yCoordinate < backgroundHeight) {
                scalePaint.setColor(Color.WHITE);
            } else {
                scalePaint.setColor(scaleColor);
            }
            canvas.drawLine(xCoordinate, yCoordinate, rulerLength, yCoordinate, scalePaint);

            if(tick.value % 1 == 0) {
                String tickLabel = "" + (int)tick.value;
                canvas.save();
                // The number sits one text size left of the tick's start, inside the ruler.
                float x = xCoordinate - scaleTextSize;
                float y = yCoordinate - scalePaint.measureText(tickLabel) / 2;
                canvas.translate(x, y);
                canvas.rotate(90);
                canvas.drawText(tickLabel, 0, 0, scalePaint);
                canvas.restore();
            }
        }


        // Clamping comes after the ticks are drawn, so it bounds the label below and the band
        // drawn in the next frame.
        if(backgroundHeight < 0) {
            backgroundHeight = 0;


        } else if(backgroundHeight > canvasHeight) {
            backgroundHeight = canvasHeight;

        }
        String labelValue;



        // The measured length is the band height below the top padding, converted with
        // primaryScale. At ydpi 420 in centimeters, a band edge 330.7 px below the padding gives
        // 330.7 / 165.35 = "2.000 cm".
        if(backgroundHeight>paddingTop){
            float length = Math.abs(backgroundHeight - paddingTop);
             labelValue = primaryScale.formatLabel(length / primaryScale.pixelsPerUnit());
        }else{
            // A band edge at or above the padding reads as zero, e.g. "0.000 cm".
            labelValue = primaryScale.formatLabel(0 / primaryScale.pixelsPerUnit());
        }
        // calculate label for rotation
        canvas.save();
        // The label normally starts 50 px below the band edge. Once the band comes within the
        // label's width plus 100 px of the bottom, the label is pinned so its end stays 50 px
        // above the bottom.
        if (backgroundHeight>canvasHeight-labelPaint.measureText(labelValue)-100) {
            canvas.translate(canvasWidth / 2, canvasHeight-labelPaint.measureText(labelValue)-50);
        }else{
            canvas.translate(canvasWidth / 2, backgroundHeight+50);
        }
        // After the 90° rotation the text runs downward from the translated point, along the
        // ruler.
        canvas.rotate(90);
        // draw the label one character at a time
        for (int i = 0, lx = 0, len = labelValue.length(); i < len; i++) {
            // The threshold uses the width of the text still left, so it rises as characters are
            // consumed. A character turns white roughly once the band edge passes its middle, so
            // white text shows over the band and background-colored text below it. This can only
            // happen while the label is pinned; otherwise it starts below the band.
            if (backgroundHeight+50>(canvasHeight-labelPaint.measureText(labelValue)
                    + labelPaint.measureText("1") / 2))
            {
                labelPaint.setColor(Color.WHITE);
            } else {
                labelPaint.setColor(backgroundColor);
            }
            String s = labelValue.substring(0, 1);
            canvas.drawText(s, lx, 0, labelPaint);
            lx += labelPaint.measureText(labelValue.substring(0, 1));
            labelValue = labelValue.substring(1, labelValue.length());
        }
        canvas.restore();

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full spec size on each axis, whatever the spec mode, but never less than 200
        // px plus padding. With no padding and a spec of 150, the view still measures 200.
        setMeasuredDimension(
                Math.max(getPaddingLeft() + getSuggestedMinimumWidth() + getPaddingRight(),
                        MeasureSpec.getSize(widthMeasureSpec)),
                Math.max(getPaddingBottom() + getSuggestedMinimumHeight() + getPaddingTop(),
                        MeasureSpec.getSize(heightMeasureSpec)));
    }

    @Override
    public int getSuggestedMinimumWidth() {
        return 200;
    }

    @Override
    public int getSuggestedMinimumHeight() {
        return 200;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);

        float x = event.getX();
        float y = event.getY();
        // getX/getY read pointer index 0, so the drag follows whichever finger is at index 0.
        int action = event.getActionMasked();

        switch (action) {
            // Sets the reference point so the first move is measured from where the finger landed.
            case MotionEvent.ACTION_DOWN:
                if(touchListener != null) {
                    touchListener.onTouchDown();
                }
                lastTouchX = x;
                lastTouchY = y;
                break;

            case MotionEvent.ACTION_UP:
                if(touchListener != null) {
                    touchListener.onTouchUp();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moving the finger down 30 px lowers the band edge by 30 px; the new value is
                // clamped at the next draw.
                dragOffset += x - lastTouchX;
                backgroundHeight += y - lastTouchY;
                lastTouchX = x;
                lastTouchY = y;
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Another finger may be at index 0 from the next event on: the drag goes on from
                // where that finger is, with no jump. A lifted first finger hands index 0 to the
                // second.
                int index = action == MotionEvent.ACTION_POINTER_UP && actionIndex == 0 ? 1 : 0;
                lastTouchX = event.getX(index);
                lastTouchY = event.getY(index);
                break;
        }

        // Returning true claims the whole gesture, so move and up events keep arriving after
        // ACTION_DOWN.
        return true;
    }


    /**
     * Converts between units and pixels for one scale and generates its tick positions. The unit
     * starts as TYPE_INCH.
     */
    public class ScaleUnit {
        public static final int TYPE_CENTIMETER = 1;

        public static final int TYPE_INCH = 0;

        public int unitType = TYPE_INCH;
        public float yDpi;

        public ScaleUnit(float yDpi) {
            this.yDpi = yDpi;
        }

        /**
         * Returns the relative length of the tick at the specified index.
         *
         * @param position index of the tick, 0 for the first tick.
         * @return tick length factor from [0, 1]
         */
        public final float tickLength(int position) {
            // Inches use quarter-inch ticks, so every fourth index is a whole inch. Centimeters
            // use millimeter ticks, with every tenth a whole centimeter and every fifth a half:
            // index 15 gives 0.75 and index 23 gives 0.5. Any other unitType returns 0.
            if (unitType == TYPE_INCH) {
                if (position % 4 == 0) {
                    return 1; // whole inch
                } else if (position % 2 == 0) {
                    return 0.75f; // half inch
                } else {
                    return 0.5f; // quarter inch
                }
            } else if (unitType == TYPE_CENTIMETER) {
                if (position % 10 == 0) {
                    return 1; // whole centimeter
                } else if (position % 5 == 0) {
                    return 0.75f;
                } else {
                    return 0.5f;
                }
            }
            return 0;
        }

        /**
         * Returns the number of pixels in one unit: the DPI for inches,
         * the DPI divided by 2.54 for centimeters.
         *
         * @return The number of pixels in each dimensional unit.
         */
        public float pixelsPerUnit() {
            if (unitType == TYPE_INCH) {
                return yDpi;
            } else if (unitType == TYPE_CENTIMETER) {
                return yDpi / 2.54f;
            }

            return 0;
        }

        /**
         * Sets the unit of the scale. Values other than inch or centimeter are ignored.
         *
         * @param unitType the unit type
         */
        public void setUnitType(int unitType) {
            if (unitType == TYPE_INCH || unitType == TYPE_CENTIMETER) {
                this.unitType = unitType;
            }
        }

        /**
         * Distance in units between neighbouring ticks, matching the pattern in tickLength: 0.25
         * in or 0.1 cm, and 0 for any other type.
         */
        public final float tickStep() {
            if (unitType == TYPE_INCH) {
                return 0.25f;
            } else if (unitType == TYPE_CENTIMETER) {
                return 0.1f;
            }
            return 0;
        }

        /**
         * Returns the label that will be used for the measured length.
         *
         * @param value measured length
         * @return string representation of the label, ex: 2.000 Inches, 29.000 cm
         */
        public String formatLabel(float value) {
            String unitName = "";
            if (unitType == TYPE_INCH) {
                // Values up to 1 take the singular, so 1 shows as "1.000 Inch" and 2.5 as "2.500
                // Inches".
                unitName = value > 1 ? "Inches" : "Inch";
            } else if (unitType == TYPE_CENTIMETER) {
                unitName = "cm";
            }
            // String.format uses the default locale, so the decimal separator follows it.
            return String.format("%.3f %s", value, unitName);
        }

        /**
         * Returns an iterator over the ticks from position 0 up to the given height.
         * The same Tick instance is reused for every returned element.
         *
         * @param height total number of pixels available to draw in
         * @return iterator that starts with the tick at position 0.
         */
        public Iterator<Tick> ticks(final int height) {
            // Each position is derived from the index rather than accumulated, so rounding does
            // not build up. In centimeters at ydpi 420 with height 1000, index 60 sits at
            // (int)(6.0 × 165.35) = 992 and index 61 at 1008, so 61 ticks are returned.
            return new Iterator<Tick>() {

                public int index = 0;
                public Tick tick = new Tick();

                @Override
                public Tick next() {
                    // Fields are filled for the current index before it is incremented, so hasNext
                    // then tests the following tick. Callers must read the shared Tick before
                    // calling next again.
                    tick.value = valueAt();
                    tick.position = positionAt();
                    tick.lengthFactor = tickLength(index);
                    index++;
                    return tick;
                }

                @Override
                public void remove() {
                }

                @Override
                public boolean hasNext() {
                    return positionAt() <= height;
                }

                public final int positionAt() {
                    return (int) (valueAt() * pixelsPerUnit());
                }

                public final float valueAt() {
                    return index * tickStep();
                }
            };
        }

        public class Tick {
            /**
             * position is in pixels from the top padding, value is in units, and lengthFactor is the
             * length factor from tickLength.
             */
            public int position;
            public float value;
            public float lengthFactor;
        }

    }
    /**
     * Called from onTouchEvent when a gesture starts (ACTION_DOWN) and when its last finger lifts
     * (ACTION_UP); moves and extra fingers do not reach it.
     */
    public interface RulerTouchListener {
        void onTouchDown();
        void onTouchUp();
    }

}
