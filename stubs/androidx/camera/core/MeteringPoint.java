// Stand-in for CameraX (androidx.camera, not served here): a point to focus and meter on, in the
// preview's coordinates.
package androidx.camera.core;

public class MeteringPoint {
    final float x;
    final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
