package com.lordavia.camerarange.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The photo of the detail screen: an ImageView that Picasso loads into, declared in the layout.
 */
public class Myimageview extends ImageView {

    public Myimageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
