package storage;

import android.content.Context;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import util.PrefUtil;

/**
 * Files for the photos the app takes and crops, and the display the camera overlays size
 * themselves to. Photos go to the app's picture folder under the folder name set in the settings
 * ("save_path", default "Camerarange"); crop results are temporary and go to the cache.
 */
public final class CropFileManager {
    /**
     * The one media type the app makes: a JPEG image.
     */
    public static final int TYPE_IMAGE = 1;

    private CropFileManager() {
    }

    /**
     * A new, not yet written photo file with a time-stamped name.
     */
    public static File createFile(int type) {
        Context context = PrefUtil.getContext();
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, PrefUtil.getString("save_path", "Camerarange"));
        dir.mkdirs();
        return new File(dir, "IMG_" + stamp() + extension(type));
    }

    /**
     * A new file in the cache for a crop result.
     */
    public static File createCropFile(int type) {
        File dir = new File(PrefUtil.getContext().getCacheDir(), "crop");
        dir.mkdirs();
        return new File(dir, "CROP_" + stamp() + extension(type));
    }

    public static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private static String extension(int type) {
        return type == TYPE_IMAGE ? ".jpg" : ".tmp";
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
