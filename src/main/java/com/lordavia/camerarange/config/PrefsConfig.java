package com.lordavia.camerarange.config;

/**
 * The preferences file of the rating prompt (KEY_IS_COMMENTED), which BaseActivity reads.
 */
public final class PrefsConfig {
    public static final String PREFS_NAME = "PRE_DEFAULT";

    private PrefsConfig() {
    }
}
