/*
 * Native ad adapter that only passes its activity and unit id to NativeAdBase.
 */
package com.lordavia.adcmcc;

import android.app.Activity;

import adcore.NativeAdBase;

public class CmccNativeAd extends NativeAdBase {
    public CmccNativeAd(Activity context, String unitId) {
        super(context, unitId);
    }
}
