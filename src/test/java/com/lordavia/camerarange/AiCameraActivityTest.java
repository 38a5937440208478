/*
 * Robolectric tests for the camera screen of the AI count. A helper grants permissions, opens the
 * screen with TYPE "GANGJIN" and idles the main looper. Each test then checks one of three paths.
 * A shutter press writes a photo and starts ImageCropActivity with the type, the file path and a
 * FileProvider Uri. The album button first asks for the media permissions, then opens a picker
 * whose Uri is passed on. Without the camera permission the screen finishes.
 */
package com.lordavia.camerarange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.yalantis.ucrop.view.UCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import testing.Waits;

/**
 * The AI count's camera, opened as the home tiles open it (extra TYPE), hands its photo or a
 * picked one to the crop screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AiCameraActivityTest {

    /**
     * Permissions are granted on the application before the activity is built, so open() with no
     * arguments starts it with nothing granted. That is the case the last test checks.
     */
    private AiCameraActivity open(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiCameraActivity.class).putExtra("TYPE", "GANGJIN");
        AiCameraActivity activity = Robolectric.buildActivity(AiCameraActivity.class, intent).setup().get();
        // Idling the main looper runs work the screen posted during setup, so the camera is ready
        // before a test presses anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void thePhotoTakenOpensTheCropScreen() {
        AiCameraActivity activity = open(Manifest.permission.CAMERA);
        // Idling after the click lets the capture callback run and start the crop screen.
        activity.findViewById(R.id.iv_takephoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        // The extra comes in as "TYPE" and goes out as "type".
        assertEquals("GANGJIN", crop.getStringExtra("type"));
        File photo = new File(crop.getStringExtra("photopath"));
        // A non-zero length shows the photo bytes were actually written to the file named in
        // "photopath".
        assertTrue(photo.length() > 0);
        Uri uri = Uri.parse(crop.getStringExtra("image_uri"));
        assertEquals("com.lordavia.mi.distancemeter.fileprovider", uri.getAuthority());
        // The Uri's path ends with the photo's file name, so the Uri and the path name the same
        // file.
        assertTrue(uri.getPath().endsWith(photo.getName()));
        // the crop screen loads the photo through that Uri; one it cannot load closes it
        ImageCropActivity cropScreen = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        ImageView image = ((UCropView) cropScreen.findViewById(R.id.UCropView)).getCropImageView();
        // Waits.until polls until one of two outcomes happens. The next assertion then tells apart
        // a loaded image from a screen that closed.
        Waits.until(() -> image.getDrawable() != null || cropScreen.isFinishing());
        assertFalse(cropScreen.isFinishing());
    }

    @Test
    public void aPickedPhotoOpensTheCropScreenOnceTheMediaMayBeRead() {
        AiCameraActivity activity = open(Manifest.permission.CAMERA);
        activity.findViewById(R.id.photo_album).performClick();
        // Without the media permissions, the first album press asks for both image and video read
        // access.
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // the system's permission request, not the picker
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // Both permissions are granted on the application. The next press then goes straight to
        // the picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        activity.findViewById(R.id.photo_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the picker cancelled: nothing opens
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled pick with null data starts no further activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.photo_album).performClick();
        pick = shadowOf(activity).getNextStartedActivity();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(picked.toString(), crop.getStringExtra("image_uri"));
        // A picked image goes to the crop screen as its content Uri only. Unlike the camera path,
        // it has no file path extra.
        assertFalse(crop.hasExtra("photopath"));
    }

    @Test
    public void withoutTheCameraPermissionTheScreenCloses() {
        // With no permission granted, the screen finishes during setup.
        assertTrue(open().isFinishing());
    }
}
