// Stand-in for CameraX (androidx.camera, not served here): turns view coordinates into metering
// points.
package androidx.camera.core;

public class MeteringPointFactory {
    public MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint(x, y);
    }
}
