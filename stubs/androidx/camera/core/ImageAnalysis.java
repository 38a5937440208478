// Stand-in for CameraX (androidx.camera, not served here): the analysis use case. The stand-in
// device has no sensor, so the analyzer is kept but gets no frames.
package androidx.camera.core;

import java.util.concurrent.Executor;

public class ImageAnalysis extends UseCase {
    private Analyzer analyzer;

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.analyzer = analyzer;
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
