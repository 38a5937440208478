package com.lordavia.commonapi.entiy;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The settings the server client starts with: the app's key pair, channel and version, whether
 * logins are single-sign-on, and the cloud-storage hosts with how each gets its credentials.
 */
public class CommonAPIConfig {
    private final String appKey;
    private final String secretKey;
    private final String channel;
    private final int versionCode;
    private final String version;
    private boolean SSO;
    private final Map<String, IGetAppBaseBosUrlObservable> appBaseBosUrlMap = new HashMap<>();

    /**
     * Fetches the credentials for one cloud-storage host.
     */
    public interface IGetAppBaseBosUrlObservable {
        Observable<BaiduToken> getObservable();
    }

    public CommonAPIConfig(String appKey, String secretKey, String channel, int versionCode, String version) {
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.channel = channel;
        this.versionCode = versionCode;
        this.version = version;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getChannel() {
        return channel;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public boolean isSSO() {
        return SSO;
    }

    /**
     * Host -> credential source; empty until hosts are added.
     */
    public Map<String, IGetAppBaseBosUrlObservable> getAppBaseBosUrlMap() {
        return appBaseBosUrlMap;
    }
}
