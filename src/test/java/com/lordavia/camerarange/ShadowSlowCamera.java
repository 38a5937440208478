package com.lordavia.camerarange;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * A camera whose picture comes some time after the shutter, as a real one's does (Robolectric's
 * hands it over at once): the picture's callback waits in {@link #pending} for the test to call it.
 */
@Implements(Camera.class)
public class ShadowSlowCamera extends ShadowCamera {
    public static Camera.PictureCallback pending;

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        pending = jpeg;
    }
}
