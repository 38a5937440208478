package camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.lordavia.camerarange.R;
import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import storage.CropFileManager;
import util.PrefUtil;

/**
 * Drives the back camera (android.hardware.Camera) of the two camera measuring screens: preview on
 * a SurfaceHolder, torch and the measurement photo. A photo is saved as JPEG in the folder that the
 * "save_path" setting names and handed to the screen as a PictureInfo, which the screen stores.
 */
public class CameraController {
    public static CameraController instance;
    public Context context;
    public Activity activity;
    public Camera camera;
    public boolean flashOn;
    /**
     * The measurement the screen was opened for: 0 distance, 1 height.
     */
    public int type;
    public OnCaptureListener listener;

    public interface OnCaptureListener {
        /**
         * CameraController: isResult is true for the picture of the second (height) stage.
         * AngleCameraController: it is true when the picture was saved.
         */
        void onCaptured(PictureInfo pictureInfo, boolean isResult);
    }

    public static CameraController init(Activity activity) {
        getInstance().setActivity(activity);
        return instance;
    }

    public static CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnCaptureListener(OnCaptureListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the back camera if it is not open yet and starts the preview on the holder. The
     * camera's focal length is kept in the "focallength" setting, which the calibration dialog
     * maps to a factor.
     */
    public void open(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            try {
                Camera.Parameters parameters = camera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                }
                PrefUtil.putFloat("focallength", parameters.getFocalLength());
            } catch (RuntimeException e) {
                // a camera without these parameters keeps its defaults
            }
        }
        camera.setDisplayOrientation(getDisplayOrientation());
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    /**
     * Degrees the camera image turns to stand upright on the screen.
     */
    public int getDisplayOrientation() {
        int rotation = activity == null ? 0 : activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(0, info);
        } catch (RuntimeException e) {
            info.orientation = 90;
        }
        return (info.orientation - rotation + 360) % 360;
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void closeCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        flashOn = false;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public void turnOnFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH, true);
    }

    public void turnOffFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF, false);
    }

    private void setFlashMode(String mode, boolean on) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            flashOn = on;
        } catch (RuntimeException e) {
            // no torch on this camera
        }
    }

    /**
     * Photo of the first stage (or the only one): the result text goes with it.
     */
    public void takePicture(String result) {
        capture(result, false);
    }

    /**
     * Photo of the second (height) stage.
     */
    public void takeResultPicture(String result) {
        capture(result, true);
    }

    private void capture(final String result, final boolean isResult) {
        if (camera == null) {
            Toast.makeText(context, R.string.save_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Taking a picture stops the preview.
                camera.startPreview();
                PictureInfo pictureInfo = savePicture(data, result, (isResult || type == 1) ? "height" : "distance");
                if (pictureInfo == null) {
                    Toast.makeText(context, R.string.save_fail, Toast.LENGTH_SHORT).show();
                } else if (listener != null) {
                    listener.onCaptured(pictureInfo, isResult);
                }
            }
        });
    }

    /**
     * Writes the JPEG into a new photo file (CropFileManager.createFile). Returns the PictureInfo
     * that describes it, or null when the file cannot be written.
     */
    public static PictureInfo savePicture(byte[] jpeg, String result, String tips) {
        File file = CropFileManager.createFile(CropFileManager.TYPE_IMAGE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            return null;
        }
        return pictureInfo(file.getAbsolutePath(), result, tips);
    }

    public static PictureInfo savePicture(Context context, Bitmap bitmap, String result, String tips) {
        String path = StorageUtils.saveBitmap(context, bitmap);
        return path == null ? null : pictureInfo(path, result, tips);
    }

    private static PictureInfo pictureInfo(String path, String result, String tips) {
        return new PictureInfo(null, path, result,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), tips);
    }
}
