/*
 * Base for SDK processing screens. It only shows the pay_progress_layout spinner; subclasses do
 * the work and call finish.
 */
package com.lordavia.opensdk.core.ui;

import android.app.Activity;
import android.os.Bundle;

import com.lordavia.camerarange.R;

/**
 * 第三方SDK处理页面的基类：透明页面，只显示一个进度圈，处理完成后关闭。
 */
public class BaseProcessActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_progress_layout);
    }
}
