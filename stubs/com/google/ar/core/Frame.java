// Stand-in for the AR engine (ARCore, a device service that is not served here): the state of the
// stand-in world at one update. That world is one flat surface facing the camera, Session.SURFACE_DISTANCE
// metres in front of it; the camera sees Session.VERTICAL_FOV_DEGREES from the top of the view to
// the bottom.
package com.google.ar.core;

import java.util.ArrayList;
import java.util.List;

public class Frame {
    private final boolean tracking;
    private final int viewWidth;
    private final int viewHeight;

    Frame(boolean tracking, int viewWidth, int viewHeight) {
        this.tracking = tracking;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * Casts a ray from the camera through the view point (x, y) onto the surface. Nothing is hit
     * while the session is paused or before the view's size is known.
     */
    public List<HitResult> hitTest(float x, float y) {
        List<HitResult> hits = new ArrayList<>();
        if (!tracking || viewWidth <= 0 || viewHeight <= 0) {
            return hits;
        }
        // Pixels per metre on the surface: half the view height spans half the field of view.
        double focal = (viewHeight / 2.0) / Math.tan(Math.toRadians(Session.VERTICAL_FOV_DEGREES / 2.0));
        float d = Session.SURFACE_DISTANCE;
        hits.add(new HitResult(new Pose((float) ((x - viewWidth / 2.0) / focal * d),
                (float) (-(y - viewHeight / 2.0) / focal * d), -d)));
        return hits;
    }
}
