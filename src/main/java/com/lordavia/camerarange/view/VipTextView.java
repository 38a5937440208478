/*
 * Draws its text with a horizontal three-color gradient shader set on the text paint just before
 * each draw.
 */
package com.lordavia.camerarange.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class VipTextView extends AppCompatTextView {
    public static final int[] GRADIENT_COLORS = new int[]{0XFFF28412, 0XFFFFC700, 0XFFF38A18};


    public VipTextView(Context context){
        super(context);
    }

    public VipTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);


    }

    @Override
    public void onDraw(Canvas canvas) {
        // A new shader is built on each draw, running from x 0 to the measured width with the
        // colors spread evenly because positions are null. REPEAT tiles it past that width.
        getPaint().setShader(new LinearGradient(0, 0, getMeasuredWidth(), 0,
                GRADIENT_COLORS, null, Shader.TileMode.REPEAT));
        super.onDraw(canvas);
    }
}
