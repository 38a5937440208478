/*
 * Popup ad type built on RewardAd that only forwards its context and unit id to the base
 * constructor.
 */
package com.lordavia.adcmcc;

import android.app.Activity;
import android.content.Context;

import adcore.RewardAd;

public class CmccPopupAd extends RewardAd {
    /**
     * 初始化一个广告
     *
     * @param context 上下文
     */
    public CmccPopupAd(Context context, String unitId) {
        super(context, unitId);
    }

    @Override
    public void showAd(Activity activity) {

    }
}
