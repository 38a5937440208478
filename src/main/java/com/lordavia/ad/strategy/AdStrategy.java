package com.lordavia.ad.strategy;

/**
 * One entry of the ad configuration: where an ad may appear (key), what kind of ad it is, on which
 * platform, and whether it is shown at all.
 */
public class AdStrategy {
    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_SPLASH = "splash";
    public static final String TYPE_INTERSTITIAL = "interstitial";
    public static final String TYPE_REWARD = "reward";
    public static final String TYPE_NATIVE = "native";

    private final String key;
    private final String type;
    private final String platform;
    private final boolean show;

    public AdStrategy(String key, String type, String platform, boolean show) {
        this.key = key;
        this.type = type;
        this.platform = platform;
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getPlatform() {
        return platform;
    }
}
