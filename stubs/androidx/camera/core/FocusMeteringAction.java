// Stand-in for CameraX (androidx.camera, not served here): a request to focus and meter on a point.
package androidx.camera.core;

public class FocusMeteringAction {
    final MeteringPoint point;

    FocusMeteringAction(MeteringPoint point) {
        this.point = point;
    }

    public static class Builder {
        private final MeteringPoint point;

        public Builder(MeteringPoint point) {
            this.point = point;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(point);
        }
    }
}
