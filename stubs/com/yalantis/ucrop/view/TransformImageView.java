// Stand-in for uCrop's TransformImageView (com.yalantis.ucrop, not served by the registries): an
// ImageView drawn through a matrix. It loads its picture from a Uri off the main thread, down-sampled
// to at most MAX_BITMAP_SIZE pixels a side and turned upright by its EXIF orientation, and tells its
// listener when the picture is loaded (or not) and when it is scaled.
package com.yalantis.ucrop.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransformImageView extends ImageView {

    /**
     * This stub uses a fixed limit; uCrop works its limit out from the screen size and the
     * graphics texture limit.
     */
    protected static final int MAX_BITMAP_SIZE = 2048;

    protected final Matrix currentMatrix = new Matrix();
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected TransformImageListener transformImageListener;
    protected Uri imageOutputUri;
    protected Bitmap bitmap;
    /** Pixels of the source picture per pixel of the loaded bitmap. */
    protected int sampleSize = 1;

    public interface TransformImageListener {

        void onLoadComplete();

        void onLoadFailure(@NonNull Exception e);

        /**
         * Nothing in this stub calls onRotate, because it never rotates the picture; uCrop reports
         * each rotation through it.
         */
        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    public TransformImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener transformImageListener) {
        this.transformImageListener = transformImageListener;
    }

    /**
     * Loads the picture at imageUri in the background; a later crop is written to outputUri.
     */
    public void setImageUri(@NonNull Uri imageUri, @Nullable Uri outputUri) throws Exception {
        imageOutputUri = outputUri;
        final ContentResolver resolver = getContext().getContentResolver();
        new Thread(() -> {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream in = openInput(resolver, imageUri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    throw new IOException("Not a picture: " + imageUri);
                }
                int sample = 1;
                while (options.outWidth / sample > MAX_BITMAP_SIZE || options.outHeight / sample > MAX_BITMAP_SIZE) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
                Bitmap decoded;
                try (InputStream in = openInput(resolver, imageUri)) {
                    decoded = BitmapFactory.decodeStream(in, null, options);
                }
                if (decoded == null) {
                    throw new IOException("Can't decode " + imageUri);
                }
                int degrees = exifDegrees(resolver, imageUri);
                if (degrees != 0) {
                    Matrix rotation = new Matrix();
                    rotation.postRotate(degrees);
                    decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotation, true);
                }
                final Bitmap loaded = decoded;
                final int loadedSample = sample;
                mainHandler.post(() -> {
                    bitmap = loaded;
                    sampleSize = loadedSample;
                    setImageBitmap(loaded);
                    onImageLaidOut();
                    if (transformImageListener != null) {
                        transformImageListener.onLoadComplete();
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (transformImageListener != null) {
                        transformImageListener.onLoadFailure(e);
                    }
                });
            }
        }, "ucrop-load").start();
    }

    /**
     * Called on the main thread once a new picture is shown.
     */
    protected void onImageLaidOut() {
    }

    /**
     * Reading MSCALE_X alone is enough here because the matrix is never rotated; uCrop combines it
     * with the skew value so the scale stays right after a rotation.
     */
    public float getCurrentScale() {
        float[] values = new float[9];
        currentMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    protected void postScale(float deltaScale, float px, float py) {
        if (deltaScale != 0 && deltaScale != 1) {
            currentMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(currentMatrix);
            if (transformImageListener != null) {
                transformImageListener.onScale(getCurrentScale());
            }
        }
    }

    protected void postTranslate(float dx, float dy) {
        if (dx != 0 || dy != 0) {
            currentMatrix.postTranslate(dx, dy);
            setImageMatrix(currentMatrix);
        }
    }

    /**
     * Only file Uris and Uris the ContentResolver opens are read here; uCrop also downloads http
     * and https pictures before loading them.
     */
    protected static InputStream openInput(ContentResolver resolver, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Can't open " + uri);
        }
        return in;
    }

    protected static OutputStream openOutput(ContentResolver resolver, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileOutputStream(uri.getPath());
        }
        OutputStream out = resolver.openOutputStream(uri);
        if (out == null) {
            throw new IOException("Can't write " + uri);
        }
        return out;
    }

    private static int exifDegrees(ContentResolver resolver, Uri uri) {
        try (InputStream in = openInput(resolver, uri)) {
            // Mirrored EXIF orientations fall to the default and give 0, so a flipped photo stays
            // flipped; uCrop also undoes the mirroring.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
