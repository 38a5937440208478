// Stand-in for CameraX (androidx.camera, not served here): base of the use cases that
// ProcessCameraProvider binds to the stand-in camera.
package androidx.camera.core;

public abstract class UseCase {
    /** Set while the use case is bound to the camera. */
    boolean bound;

    public void setBound(boolean bound) {
        this.bound = bound;
    }
}
