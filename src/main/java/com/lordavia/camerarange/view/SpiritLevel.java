/*
 * Draws a level display driven by setAngle, which stores a horizontal and a vertical angle and
 * picks a mode from them. Mode 0 shows two discs offset in opposite directions by the horizontal
 * angle, XOR-combined in a saved layer, rotated by the vertical angle, with the angle as text.
 * Modes 1–4 draw a rotated rectangle whose edge follows the horizontal angle, plus guide stubs.
 * Paints and bounds are created in onLayout, so drawing needs a layout pass first. onDraw
 * invalidates itself, which keeps the view redrawing.
 */
package com.lordavia.camerarange.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import logging.AppLogger;

public class SpiritLevel extends View {
    public Paint backgroundPaint;
    public Paint textPaint;
    public Paint bitmapPaint;
    public Paint strokePaint;
    public Paint tiltPaint;
    public RectF bounds;
    public RectF tiltRect;
    /*水平角*/
    public float horizontalAngle;
    public float verticalAngle;
    /**
     * 0 is the two-disc view; 1–4 are chosen by setAngle from the vertical angle's quarter.
     */
    public int mode = 0;

    public SpiritLevel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor sets a software layer; the three-argument one leaves the layer
        // type as it is.
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public SpiritLevel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Allocates a new 600 px disc drawn with bitmapPaint's current color and mode on each mode-0
     * draw. The width and height arguments do not affect it.
     */
    public Bitmap createDialBitmap(int width, int height) {
        //创建刻度盘
        Bitmap output = Bitmap.createBitmap(600, 600,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawCircle(600 / 2, 600 / 2, 600 / 2, bitmapPaint);
        return output;
    }

    /**
     * Same as the dial but 620 px wide, so the bubble's edge lies 10 px outside the dial's when
     * they are concentric.
     */
    public Bitmap createBubbleBitmap(int width, int height) {
        //创建气泡盘
        Bitmap output = Bitmap.createBitmap(620, 620,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawCircle(620 / 2, 620 / 2, 620 / 2, bitmapPaint);
        return output;
    }


    @Override
    public void onDraw(Canvas canvas) {

        if (mode == 0) {
            // Readings past 120 are folded, so 150 becomes 30 and angles near 180 display like
            // those near 0.
            if(horizontalAngle>120)
            {
                horizontalAngle=180-horizontalAngle;
            }
            // Under half a degree the background takes the highlight color; otherwise it is black.
            if (horizontalAngle < 0.5) {
                backgroundPaint.setColor(Color.parseColor("#CC74EC35"));
            } else {
                backgroundPaint.setColor(Color.BLACK);
            }
            canvas.drawRect(bounds, backgroundPaint);
            textPaint.setColor(Color.parseColor("#ff00ddff"));
            textPaint.setTextSize(120);
            bitmapPaint.setColor(Color.WHITE);

            // The discs are combined inside a separate layer so the XOR below mixes them with each
            // other rather than with the background, and restoreToCount merges the result back.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), bitmapPaint);
            canvas.translate(getWidth() / 2, getHeight() / 2);
            // The cast truncates before the degree sign is appended, so 12.8 shows as "12°".
            String angle_h = String.valueOf((int) horizontalAngle + "°");
            float textWidth = textPaint.measureText(angle_h);
            // Half the ascent-plus-descent magnitude is used as the baseline offset so the text
            // sits vertically centered on the origin.
            float textHeight = Math.abs(textPaint.ascent() + textPaint.descent()) / 2;
            canvas.rotate(verticalAngle);
            // The dial moves down and the bubble up by (height / 2) × angle / 50. With height 1000
            // and angle 10, each shifts 100 px. At 0 they are concentric, so the XOR leaves only
            // the 10 px ring between them.
            canvas.drawBitmap(createDialBitmap(getWidth(), getHeight()), -600 / 2,
                    (getHeight() / 2) * (horizontalAngle / 50) - 600 / 2, bitmapPaint);
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
            canvas.drawBitmap(createBubbleBitmap(getWidth(), getHeight()), -620 / 2,
                    (-(getHeight() / 2) * (horizontalAngle / 50)) - 620 / 2, bitmapPaint);
            bitmapPaint.setXfermode(null);
            canvas.drawText(angle_h, -(textWidth) / 2, textHeight, textPaint);
            canvas.restoreToCount(layer);
        } else if (mode == 1 || mode == 2 || mode == 3 || mode == 4) {
            backgroundPaint.setColor(Color.BLACK);
            canvas.drawRect(bounds, backgroundPaint);
            // The rectangle reaches far past the view on three sides. Its lower edge sits at
            // −height × (1 − angle / 90) from the center: 90 puts it on the center line, and 45
            // half a height above.
            tiltRect = new RectF(-(getHeight()), -(getHeight()), (getHeight() * 2), -(getHeight() * (1 - (horizontalAngle / 90))));

            tiltPaint.setColor(Color.WHITE);

            canvas.save();
            canvas.translate(getWidth() / 2, getHeight() / 2);
            String angle_h = String.valueOf((int) verticalAngle + "°");
            textPaint.setColor(Color.parseColor("#ff00ddff"));
            textPaint.setTextSize(120);
            strokePaint.setStrokeWidth(4);
            strokePaint.setColor(Color.parseColor("#ff00ddff"));
            // The rectangle takes the highlight color within 0.3° of 0, 90, 180 or 270 degrees of
            // rotation.
            if (verticalAngle > 359.7 || verticalAngle < 0.3) {
                tiltPaint.setColor(Color.parseColor("#CC74EC35"));
            }
            if (verticalAngle > 89.7 && verticalAngle < 90.3) {
                tiltPaint.setColor(Color.parseColor("#CC74EC35"));
            }
            if (verticalAngle > 179.7 && verticalAngle < 180.3) {
                tiltPaint.setColor(Color.parseColor("#CC74EC35"));
            }
            if (verticalAngle > 269.7 && verticalAngle < 270.3) {
                tiltPaint.setColor(Color.parseColor("#CC74EC35"));
            }
            canvas.rotate(verticalAngle);
            canvas.drawRect(tiltRect, tiltPaint);
            float textWidth = textPaint.measureText(angle_h);
            float textHeight = Math.abs(textPaint.ascent() + textPaint.descent()) / 2;

            canvas.drawText(angle_h, -(textWidth) / 2, textHeight, textPaint);
            canvas.restore();


            // Modes 1 and 3 mark the horizontal center line with 120 px stubs at both sides. Modes
            // 2 and 4 mark the vertical center line with stubs from y 300 to 420 and the same span
            // measured up from the bottom.
            if (mode == 1 || mode == 3) {
                canvas.drawLine(0, getHeight() / 2 - 2, 120, getHeight() / 2 - 2, strokePaint);
                canvas.drawLine(getWidth() - 120, getHeight() / 2 - 2, getWidth(), getHeight() / 2 - 2, strokePaint);
            }
            if (mode == 2 || mode == 4) {
                canvas.drawLine(getWidth() / 2 - 2, 600 / 2, getWidth() / 2 - 2, 420, strokePaint);
                canvas.drawLine(getWidth() / 2 - 2, getHeight() - 420, getWidth() / 2 - 2, getHeight() - 300, strokePaint);
            }
        }


        super.onDraw(canvas);
        // Invalidating at the end of each draw keeps redrawing, so angles from setAngle appear on
        // the next frame without their own invalidate.
        invalidate();
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass recreates the paints and rectangles, resetting every paint to its
        // defaults.
        bounds = new RectF(0, 0, getWidth(), getHeight());
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tiltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tiltRect = new RectF(0, 0, getWidth(), getHeight() / 2);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Stores both angles and picks the mode; the continuous redraw in onDraw picks them up.
     */
    public void setAngle(float angle_horizontal, float angle_vertical) {
        horizontalAngle = angle_horizontal;
        verticalAngle = angle_vertical;

        AppLogger.log("jdoe angle_horizontal:" + angle_horizontal);
        AppLogger.log("jdoe angle_vertical:" + angle_vertical);
        // Mode 0 covers angles within 50° of flat. Between 50 and 130 the vertical angle decides.
        if (angle_horizontal >= 0 && angle_horizontal <= 50) {
            mode = 0;
        } else if (angle_horizontal >= 130 && angle_horizontal <= 180) {
            mode = 0;
        } else if ((angle_vertical >= (315))
                || (angle_vertical < 45)) {
            // Vertical angles from 315 up to 45 choose mode 1: horizontal 80 with vertical 350 or
            // 10 gives mode 1, and vertical 100 reaches mode 2 below.
            mode = 1;
        } else if ((angle_vertical >= 45) && (angle_vertical < 135)) {
            mode = 2;
        } else if ((angle_vertical >= 135) && (angle_vertical < 225)) {
            mode = 3;
        } else if ((angle_vertical >= 225)) {
            // Reached only for vertical angles from 225 to below 315, since 315 and above matched
            // mode 1.
            mode = 4;
        }
    }

}
