// Stand-in for the AR engine (ARCore, a device service that is not served here): an AR session
// over a plain simulated world, one flat surface SURFACE_DISTANCE metres in front of a camera that
// stands still. It lets the AR screen hit-test taps and measure between them; there is no camera
// image and no motion tracking.
package com.google.ar.core;

import android.content.Context;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableException;

public class Session {
    /** Distance from the camera to the simulated surface, in metres. */
    public static final float SURFACE_DISTANCE = 1.0f;
    /** The simulated camera's field of view from the top of the view to the bottom. */
    public static final float VERTICAL_FOV_DEGREES = 60f;

    private boolean resumed;
    private int viewWidth;
    private int viewHeight;

    public Session(Context context) throws UnavailableException {
    }

    public void setDisplayGeometry(int displayRotation, int widthPx, int heightPx) {
        viewWidth = widthPx;
        viewHeight = heightPx;
    }

    public void resume() throws CameraNotAvailableException {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void close() {
        resumed = false;
    }

    public Frame update() throws CameraNotAvailableException {
        return new Frame(resumed, viewWidth, viewHeight);
    }
}
