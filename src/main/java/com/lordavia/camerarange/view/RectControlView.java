package com.lordavia.camerarange.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lordavia.camerarange.R;

/**
 * Transparent overlay of the long measure (CameraActivity), the counterpart of RectControlView2.
 * Two lines mirrored about the centre frame the target; a touch moves them. Their distance in
 * pixels goes to the host, which must implement OnRulerChangedListener. A ball below the frame
 * moves sideways with the phone's tilt (setPianyix).
 */
public class RectControlView extends SurfaceView implements SurfaceHolder.Callback {

    public SurfaceHolder holder;
    public boolean running = false;
    /**
     * Y of the upper frame line; below 0 until the view has a size, then a quarter of its height.
     */
    public float touchY = -1;
    public int offsetX = 0;
    public OnRulerChangedListener listener;
    public String centerBallText;
    public Bitmap overlay;

    public RectControlView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        try {
            listener = (OnRulerChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnRulerChangedListener !");
        }
        centerBallText = context.getString(R.string.centerball);
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
    }

    /**
     * Draws the overlay, shows it on the surface when there is one, and reports the frame's
     * height, |viewHeight - 2 * touchY|, with the overlay.
     */
    public final void update() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        if (touchY < 0) {
            touchY = viewHeight / 4f;
        }
        if (overlay == null || overlay.getWidth() != viewWidth || overlay.getHeight() != viewHeight) {
            overlay = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        }
        overlay.eraseColor(Color.TRANSPARENT);
        drawOverlay(new Canvas(overlay), viewWidth, viewHeight);
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            try {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(overlay, 0, 0, null);
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
        listener.onRulerChanged(Math.abs(viewHeight - 2 * touchY), overlay);
    }

    public final void drawOverlay(Canvas canvas, int viewWidth, int viewHeight) {
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;
        float top = Math.min(touchY, viewHeight - touchY);
        float bottom = viewHeight - top;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5);
        // centre cross
        canvas.drawLine(centerX - 20, centerY, centerX + 20, centerY, paint);
        canvas.drawLine(centerX, centerY - 20, centerX, centerY + 20, paint);
        // the frame's two lines
        canvas.drawLine(0, top, viewWidth, top, paint);
        canvas.drawLine(0, bottom, viewWidth, bottom, paint);
        // level ball
        canvas.drawCircle(centerX + offsetX, viewHeight - 60, 20, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(40);
        canvas.drawText(centerBallText, centerX - paint.measureText(centerBallText) / 2, viewHeight - 100, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchY = event.getY();
        update();
        return true;
    }

    /**
     * Moves the level ball; changes of 5 or less are dropped.
     */
    public void setPianyix(int offset) {
        if (Math.abs(this.offsetX - offset) > 5) {
            this.offsetX = offset;
            if (running) {
                update();
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the first frame height reaches the host as soon as the view has a size
        update();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceChanged, which always follows, draws the first frame.
        running = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        update();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
    }

    public interface OnRulerChangedListener {
        /**
         * The frame's height in pixels, with the overlay that shows it.
         */
        void onRulerChanged(float rulerHeight, Bitmap rulerBitmap);
    }
}
