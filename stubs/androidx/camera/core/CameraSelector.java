// Stand-in for CameraX (androidx.camera, not served here): which lens to bind.
package androidx.camera.core;

public class CameraSelector {
    public static final int LENS_FACING_BACK = 1;

    /** The stand-in device has only its back camera. */
    final int lensFacing;

    CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public static class Builder {
        private int lensFacing = LENS_FACING_BACK;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
