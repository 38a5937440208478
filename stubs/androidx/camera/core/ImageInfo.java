// Stand-in for CameraX (androidx.camera, not served here): facts about one frame.
package androidx.camera.core;

public interface ImageInfo {
    long getTimestamp();
}
