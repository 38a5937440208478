/*
 * Draws a transparent red aiming overlay (crosshair, movable ball and framing boxes with two hint
 * texts) on a surface above the rest of the window, and turns the user's vertical touch position
 * into a height value. Each redraw paints the surface, renders the same overlay into a fresh
 * bitmap, and hands the height plus bitmap to the hosting Context, which must implement
 * RectControlListener. Touches trigger redraws directly, and a pooled background loop started in
 * surfaceCreated redraws every 120 ms at touchY until surfaceDestroyed clears running.
 */
package com.lordavia.camerarange.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lordavia.camerarange.R;
import com.lordavia.common.MyApp;

import storage.CropFileManager;

public class RectControlView2 extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    public Context context;
    public SurfaceHolder holder;
    public volatile boolean running = false;
    /**
     * Field initializers run before centerY is set, so touchY starts at 0; surfaceCreated puts it
     * at the center. The redraw loop reports the height at the last touch.
     */
    public float centerX, centerY, touchY = centerY, lastTouchY;
    public float viewWidth, viewHeight;
    /**
     * Horizontal shift of the red ball from centerX, changed only through setPianyix and applied
     * on the next redraw.
     */
    public int offsetX = 0;
    public RectControlListener listener;
    public String centerBallText;
    public String focusOnBackText;

    /**
     * The Context must implement RectControlListener or construction fails; the transparent format
     * plus setZOrderOnTop lets the overlay show over whatever lies beneath it.
     */
    public RectControlView2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        centerBallText = context.getString(R.string.centerball);
        focusOnBackText = context.getString(R.string.fcousonback);
        attachListener(context);
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
    }

    /**
     * Paints the visible surface, then paints the overlay again into a new bitmap, so the listener
     * gets a copy even when the surface canvas cannot be locked.
     */
    public final void drawAndCapture(int oldTouchY) {
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            // 清空画布
            Paint eraser = new Paint();
            // The surface keeps earlier pixels, so CLEAR mode wipes them to fully transparent
            // before each redraw.
            eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(eraser); // clear canvas
            drawOverlay(canvas, oldTouchY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Unlocking in finally releases the canvas even if drawing threw; a canvas left locked
            // would make later lockCanvas calls fail.
            try {
                holder.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // viewWidth and viewHeight are set in surfaceCreated; RGB_565 has no alpha channel.
        Bitmap bitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.RGB_565);
        drawOverlay(new Canvas(bitmap), oldTouchY);
        // The height is twice the distance from the touch to the vertical center: with viewHeight
        // 1920 and oldTouchY 700 it is |1920 - 1400| = 520, the same for a touch at 1220.
        listener.onHeightCaptured(Math.abs(viewHeight - (2 * oldTouchY)), bitmap);
    }

    public final void drawOverlay(Canvas canvas, int oldTouchY) {
        // 绘制中间的十字刻度
        Paint centerPaint = new Paint();
        centerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.RED);
        centerPaint.setStrokeWidth(5);
        canvas.drawLine(centerX - 20, centerY, centerX + 20, centerY, centerPaint); // 中心水平线
        canvas.drawLine(centerX, centerY - 20, centerX, centerY + 20, centerPaint); // 中心垂直线

        // 绘制中间的标记
        Paint circlePaint = new Paint();
        circlePaint.setColor(Color.RED);
        circlePaint.setStrokeWidth(10);
        // The ball's center sits 230 px above the bottom, the middle of the 60 px band the boxes
        // span (260 to 200 above the bottom), so a radius of 30 fits it exactly.
        canvas.drawCircle(centerX + offsetX, viewHeight - 230, 30, circlePaint);

        // 绘制方框
        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(5);
        rectPaint.setColor(Color.RED);
        canvas.drawRect(centerX - 150, viewHeight - 260, centerX + 150, viewHeight - 200, rectPaint);
        canvas.drawRect(centerX - 40, viewHeight - 260, centerX + 40, viewHeight - 200, rectPaint);

        // 绘制说明文字
        Paint textPaint = new Paint();
        textPaint.setTextSize(40);
        textPaint.setColor(Color.WHITE);
        // Half widths, so each line of text is centered on centerX.
        float centerBallTextWidth = textPaint.measureText(centerBallText) / 2;
        float focusOnBackTextWidth = textPaint.measureText(focusOnBackText) / 2;
        canvas.drawText(centerBallText, centerX - centerBallTextWidth, viewHeight - 140, textPaint);
        canvas.drawText(focusOnBackText, centerX - focusOnBackTextWidth, viewHeight - 80, textPaint);
    }

    public final void attachListener(Context context) {
        try {
            listener = (RectControlListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(this.context.toString() + "must implement OnRulerHeightChangedListener !");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = touchY;
                drawAndCapture((int) event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Redraws only after vertical movement, drawing at the previous y before storing
                // the new one.
                if (Math.abs(lastTouchY - touchY) > 0) {
                    drawAndCapture((int) lastTouchY);
                    lastTouchY = touchY;
                }
                break;
            case MotionEvent.ACTION_UP:
                drawAndCapture((int) event.getY());
                break;
        }
        return true;
    }

    public void setPianyix(int offset) {
        // Ignored until surfaceCreated sets running; changes of 5 px or less leave the ball where
        // it is.
        if (!running) return;
        if (Math.abs(this.offsetX - offset) > 5) {
            this.offsetX = offset;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ends the background loop and makes setPianyix ignore further offsets.
        running = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Sizes come from the display, not from the view's own measured size.
        viewWidth = CropFileManager.getDisplay(context).getWidth();
        viewHeight = CropFileManager.getDisplay(context).getHeight();
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        touchY = centerY;
        new StringBuilder().append("center : (").append(centerX).append(" , ").append(centerY).append(")");
        // The first draw at the center reports a height of 0 when viewHeight is even.
        drawAndCapture((int) centerY);
        // The guard stops a second loop from starting while one is still running.
        if (!running) {
            running = true;
            // Redraw periodically while the surface is alive
            MyApp.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Every 120 ms the view redraws at the last touch, so the reported height
                    // stays the one the user set. The loop ends once surfaceDestroyed clears
                    // running.
                    while (isRunning(RectControlView2.this)) {
                        try {
                            Thread.sleep(120);
                            // Checking again after the sleep skips the draw when the surface went
                            // away during the pause.
                            if (isRunning(RectControlView2.this)) {
                                captureAt(RectControlView2.this, (int) touchY);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void run() {
    }

    public interface RectControlListener {
        /**
         * 当捕捉到抽取High
         */
        void onHeightCaptured(float rulerHeight, Bitmap bitmap);
    }

    /**
     * Static helper the anonymous loop uses to read the flag of this view.
     */
    public static boolean isRunning(RectControlView2 ref) {
        return ref.running;
    }

    public static void captureAt(RectControlView2 ref, int oldTouchY) {
        ref.drawAndCapture(oldTouchY);
    }
}
