// Stand-in for CameraX (androidx.camera, not served here): the stand-in device's torch and focus.
// They hold the state last asked for; there is no lamp or lens behind them.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public class CameraControl {
    private boolean torchOn;
    /** The last focus request; the stand-in has no lens to move. */
    private FocusMeteringAction focusMeteringAction;

    public ListenableFuture<Void> enableTorch(boolean torch) {
        torchOn = torch;
        return new ImmediateFuture<>(null);
    }

    public ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action) {
        focusMeteringAction = action;
        return new ImmediateFuture<>(null);
    }

    public boolean isTorchOn() {
        return torchOn;
    }
}
