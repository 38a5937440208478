// Stand-in for uCrop's GestureCropImageView (com.yalantis.ucrop, not served by the registries): the
// picture moves (drag) and scales (pinch) under a fixed crop frame of the target aspect ratio and
// always covers it; cropAndSaveImage cuts the framed part out of the picture, scales it down to the
// result size limits (keeping its aspect ratio) and writes it to the output Uri.
package com.yalantis.ucrop.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.IOException;
import java.io.OutputStream;

public class GestureCropImageView extends TransformImageView {

    private static final float MAX_SCALE_MULTIPLIER = 10f;

    private final RectF cropRect = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /** Width / height of the crop frame; 0 takes the picture's own. */
    private float targetAspectRatio;
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;
    private float minScale = 1f;

    /**
     * Only a Context constructor exists, so this view can't be inflated from a layout; uCrop's
     * view also has constructors that take an AttributeSet.
     */
    public GestureCropImageView(Context context) {
        super(context);
        dimPaint.setColor(Color.argb(140, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // The picture is pulled back to cover the frame after every scale or drag step, so
                // it never leaves the frame even briefly; uCrop lets it stray during the gesture
                // and animates it back once the finger lifts.
                keepCropCovered();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                postTranslate(-distanceX, -distanceY);
                keepCropCovered();
                return true;
            }
        });
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        setupCropBounds();
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        this.maxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        this.maxResultImageSizeY = maxResultImageSizeY;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupCropBounds();
    }

    @Override
    protected void onImageLaidOut() {
        setupCropBounds();
    }

    /**
     * The largest frame of the target ratio that fits the view less a margin, centred; the picture
     * is then fitted to it.
     */
    private void setupCropBounds() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float ratio = targetAspectRatio;
        if (ratio <= 0) {
            ratio = bitmap != null ? (float) bitmap.getWidth() / bitmap.getHeight() : (float) width / height;
        }
        float margin = 16 * getResources().getDisplayMetrics().density;
        float availableWidth = Math.max(1, width - 2 * margin);
        float availableHeight = Math.max(1, height - 2 * margin);
        float cropWidth = availableWidth;
        float cropHeight = cropWidth / ratio;
        if (cropHeight > availableHeight) {
            cropHeight = availableHeight;
            cropWidth = cropHeight * ratio;
        }
        cropRect.set((width - cropWidth) / 2, (height - cropHeight) / 2, (width + cropWidth) / 2, (height + cropHeight) / 2);
        fitImage();
        invalidate();
    }

    /**
     * Scales the picture so that it just covers the crop frame, centred on it.
     */
    private void fitImage() {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        minScale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
        currentMatrix.reset();
        currentMatrix.postScale(minScale, minScale);
        currentMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * minScale / 2,
                cropRect.centerY() - bitmap.getHeight() * minScale / 2);
        setImageMatrix(currentMatrix);
    }

    /**
     * Keeps the scale between the fitting one and MAX_SCALE_MULTIPLIER times it, and moves the
     * picture back where it would leave part of the frame empty.
     */
    private void keepCropCovered() {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        float scale = getCurrentScale();
        if (scale < minScale) {
            postScale(minScale / scale, cropRect.centerX(), cropRect.centerY());
        } else if (scale > minScale * MAX_SCALE_MULTIPLIER) {
            postScale(minScale * MAX_SCALE_MULTIPLIER / scale, cropRect.centerX(), cropRect.centerY());
        }
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        currentMatrix.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        if (bounds.left > cropRect.left) {
            dx = cropRect.left - bounds.left;
        } else if (bounds.right < cropRect.right) {
            dx = cropRect.right - bounds.right;
        }
        if (bounds.top > cropRect.top) {
            dy = cropRect.top - bounds.top;
        } else if (bounds.bottom < cropRect.bottom) {
            dy = cropRect.bottom - bounds.bottom;
        }
        postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        // Only drag and pinch are handled here; uCrop's view also rotates the picture with two
        // fingers and zooms on a double tap.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        // This view draws the dimmed surround and the white frame itself; in uCrop a separate
        // OverlayView draws them over the image.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, dimPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect, framePaint);
    }

    /**
     * Crops in the background and reports on the main thread; the offsets are in the source
     * picture's pixels, the size is the saved one.
     */
    public void cropAndSaveImage(@NonNull Bitmap.CompressFormat compressFormat, int compressQuality,
                                 @NonNull BitmapCropCallback cropCallback) {
        final Bitmap source = bitmap;
        final Uri output = imageOutputUri;
        if (source == null || output == null || cropRect.isEmpty()) {
            mainHandler.post(() -> cropCallback.onCropFailure(new IllegalStateException("No picture to crop")));
            return;
        }
        Matrix inverse = new Matrix();
        currentMatrix.invert(inverse);
        RectF area = new RectF(cropRect);
        inverse.mapRect(area);
        final int left = clamp(Math.round(area.left), 0, source.getWidth() - 1);
        final int top = clamp(Math.round(area.top), 0, source.getHeight() - 1);
        final int width = clamp(Math.round(area.right), left + 1, source.getWidth()) - left;
        final int height = clamp(Math.round(area.bottom), top + 1, source.getHeight()) - top;
        final int sample = sampleSize;
        final int maxX = maxResultImageSizeX;
        final int maxY = maxResultImageSizeY;
        final ContentResolver resolver = getContext().getContentResolver();
        new Thread(() -> {
            try {
                Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
                float factor = 1f;
                if (maxX > 0) {
                    factor = Math.min(factor, (float) maxX / width);
                }
                if (maxY > 0) {
                    factor = Math.min(factor, (float) maxY / height);
                }
                if (factor < 1f) {
                    cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * factor)),
                            Math.max(1, Math.round(height * factor)), true);
                }
                try (OutputStream out = openOutput(resolver, output)) {
                    if (!cropped.compress(compressFormat, compressQuality, out)) {
                        throw new IOException("Can't write " + output);
                    }
                }
                final int resultWidth = cropped.getWidth();
                final int resultHeight = cropped.getHeight();
                mainHandler.post(() -> cropCallback.onBitmapCropped(output, left * sample, top * sample, resultWidth, resultHeight));
            } catch (Exception | OutOfMemoryError e) {
                mainHandler.post(() -> cropCallback.onCropFailure(e));
            }
        }, "ucrop-crop").start();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
