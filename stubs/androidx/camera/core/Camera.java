// Stand-in for CameraX (androidx.camera, not served here): the bound back camera of the stand-in
// device.
package androidx.camera.core;

public class Camera {
    private final CameraControl cameraControl = new CameraControl();

    public CameraControl getCameraControl() {
        return cameraControl;
    }
}
