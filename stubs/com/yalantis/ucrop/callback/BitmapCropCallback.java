// Stand-in for uCrop's BitmapCropCallback (com.yalantis.ucrop, not served by the registries): the
// result of GestureCropImageView.cropAndSaveImage, delivered on the main thread.
package com.yalantis.ucrop.callback;

import android.net.Uri;

import androidx.annotation.NonNull;

public interface BitmapCropCallback {

    void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(@NonNull Throwable t);
}
