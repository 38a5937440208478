/*
 * Splash ad adapter that only passes its context and unit id to SplashAdBase.
 */
package com.lordavia.adcmcc;

import android.content.Context;

import adcore.SplashAdBase;

public class CmccSplashAd extends SplashAdBase {

    public CmccSplashAd(Context context, String unitId) {
        super(context,unitId);
    }
}
