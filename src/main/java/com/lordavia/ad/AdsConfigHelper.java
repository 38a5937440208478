package com.lordavia.ad;

import android.content.Context;

import com.lordavia.ad.strategy.AdsConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the ad configuration from an asset of the app.
 */
public class AdsConfigHelper {

    /**
     * Implemented by the Application to hear when a configuration is in place.
     */
    public interface ConfigLoadListener {
        /**
         * @param isDefaultConfig true for the configuration shipped with the app, read at start;
         *                        false for the one loadConfiguration fetched.
         */
        void onConfigurationLoaded(AdsConfig adsConfig, boolean isDefaultConfig);

        void onConfigurationLoadFailed();
    }

    /**
     * Null when the asset is missing or is not a valid configuration.
     */
    public static AdsConfig load(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return AdsConfig.parse(out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
