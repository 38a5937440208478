package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;

import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.view.AngleView;
import com.lordavia.common.MyApp;

/**
 * The camera of the angle screen. Its photo is the camera picture with the protractor drawn over
 * it; it is saved with the angle as its value and the tips "angle", and stored in the picture
 * database here, since the angle screen only reports the outcome.
 */
public class AngleCameraController extends CameraController {
    public static AngleCameraController angleInstance;
    /**
     * The picture taken by freezePreview, kept until the frozen frame is saved.
     */
    public byte[] frozenPicture;

    public static AngleCameraController init(Context context) {
        getInstance().context = context.getApplicationContext();
        return angleInstance;
    }

    public static AngleCameraController getInstance() {
        if (angleInstance == null) {
            angleInstance = new AngleCameraController();
        }
        return angleInstance;
    }

    /**
     * Takes a picture, which stops the preview, so the frame stays on the screen until open
     * starts the preview again.
     */
    public void freezePreview() {
        frozenPicture = null;
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                frozenPicture = data;
            }
        });
    }

    public void takePicture(final AngleView angleView) {
        if (camera == null) {
            save(null, angleView);
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                camera.startPreview();
                save(data, angleView);
            }
        });
    }

    public void saveFrozenPicture(AngleView angleView) {
        save(frozenPicture, angleView);
    }

    private void save(byte[] jpeg, AngleView angleView) {
        PictureInfo pictureInfo = null;
        if (jpeg != null) {
            pictureInfo = savePicture(context, drawOver(jpeg, angleView), String.valueOf(angleView.angle), "angle");
        }
        if (pictureInfo != null) {
            MyApp.getDaoSession().getPictureInfoDao().insert(pictureInfo);
        }
        if (listener != null) {
            listener.onCaptured(pictureInfo, pictureInfo != null);
        }
    }

    /**
     * The camera picture, turned upright and cropped to the view's shape, with the view drawn over
     * it. A picture that does not decode leaves only the view.
     */
    public Bitmap drawOver(byte[] jpeg, AngleView angleView) {
        int width = Math.max(angleView.getWidth(), 1);
        int height = Math.max(angleView.getHeight(), 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        // Decode at no more than twice the view's size.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / (2 * Math.min(width, height)));
        options.inJustDecodeBounds = false;
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (photo != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(getDisplayOrientation());
            photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
            // Centre crop to the view's aspect ratio.
            float scale = Math.min(photo.getWidth() / (float) width, photo.getHeight() / (float) height);
            int cropWidth = (int) (width * scale);
            int cropHeight = (int) (height * scale);
            int left = (photo.getWidth() - cropWidth) / 2;
            int top = (photo.getHeight() - cropHeight) / 2;
            canvas.drawBitmap(photo, new Rect(left, top, left + cropWidth, top + cropHeight), new Rect(0, 0, width, height), null);
        }
        angleView.draw(canvas);
        return result;
    }
}
