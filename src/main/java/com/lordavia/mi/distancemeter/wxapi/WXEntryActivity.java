/*
 * Entry activity that takes all its behaviour from WXBaseEntryActivity; onCreate only defers to
 * the superclass.
 */
package com.lordavia.mi.distancemeter.wxapi;

import android.os.Bundle;

import com.lordavia.opensdk.wechat.WXBaseEntryActivity;

public class WXEntryActivity extends WXBaseEntryActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
