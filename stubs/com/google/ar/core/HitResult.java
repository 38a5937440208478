// Stand-in for the AR engine (ARCore, a device service that is not served here): where a ray from
// the screen met a surface.
package com.google.ar.core;

public class HitResult {
    private final Pose hitPose;

    HitResult(Pose hitPose) {
        this.hitPose = hitPose;
    }

    public Pose getHitPose() {
        return hitPose;
    }
}
