// Stand-in for uCrop's UCropFragment (com.yalantis.ucrop, not served by the registries): only the
// default output format that ImageCropActivity falls back to.
package com.yalantis.ucrop;

import android.graphics.Bitmap;

public class UCropFragment {

    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
}
