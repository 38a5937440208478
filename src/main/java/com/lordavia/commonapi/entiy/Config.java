/*
 * Holds the app configuration the server sends: two feature flags and the newest-version details.
 * lastGetTime is the only field with a setter, so the client stamps it when it stores a fetched
 * copy.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * The app configuration the server sends; lastGetTime (epoch ms) is when it was fetched.
 */
public class Config implements Serializable {
    private long lastGetTime;
    private boolean applyCreditCard;
    private boolean showPhoneBind;
    private VerisonInfo verisonInfo;

    public long getLastGetTime() {
        return lastGetTime;
    }

    /**
     * The other fields have no setters and take only the values that arrive from the server.
     */
    public void setLastGetTime(long lastGetTime) {
        this.lastGetTime = lastGetTime;
    }

    public boolean isApplyCreditCard() {
        return applyCreditCard;
    }

    public boolean isShowPhoneBind() {
        return showPhoneBind;
    }

    public VerisonInfo getVerisonInfo() {
        return verisonInfo;
    }

    /**
     * The newest version; forces = the update is required.
     */
    public static class VerisonInfo implements Serializable {
        /**
         * Together with version, this describes the newest release, and forces marks that release
         * as required.
         */
        private int versionCode;
        private String version;
        private boolean forces;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersion() {
            return version;
        }

        public boolean isForces() {
            return forces;
        }
    }
}
