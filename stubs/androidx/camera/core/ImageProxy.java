// Stand-in for CameraX (androidx.camera, not served here): one frame handed to an analyzer.
package androidx.camera.core;

public interface ImageProxy extends AutoCloseable {
    ImageInfo getImageInfo();

    @Override
    void close();
}
