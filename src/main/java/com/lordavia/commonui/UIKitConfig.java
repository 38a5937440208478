package com.lordavia.commonui;

import android.content.Intent;

/**
 * UI settings the app gives at start: the VIP page's links and style, the app id and the channel.
 */
public class UIKitConfig {

    public enum VIPStyle {
        STYLE_DEFAULT,
        STYLE_COMPARISON_TWO_ROW,
        STYLE_COMPARISON_ONE_ROW
    }

    private static UIKitConfig instance;

    private String vipUrl;
    private String guideUrl;
    private String agreementUrl;
    private VIPStyle vipStyle = VIPStyle.STYLE_DEFAULT;
    private String channel;

    public static synchronized UIKitConfig getInstance() {
        if (instance == null) {
            instance = new UIKitConfig();
        }
        return instance;
    }

    /**
     * 会员服务协议
     */
    public UIKitConfig setVipUrl(String vipUrl) {
        this.vipUrl = vipUrl;
        return this;
    }

    /**
     * 会员说明
     */
    public UIKitConfig setGuideUrl(String guideUrl) {
        this.guideUrl = guideUrl;
        return this;
    }

    /**
     * 自动续费协议
     */
    public UIKitConfig setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
        return this;
    }

    public UIKitConfig setVipStyle(VIPStyle vipStyle) {
        this.vipStyle = vipStyle;
        return this;
    }

    /**
     * Nothing in the UI kit goes by the app id, so it is not kept.
     */
    public UIKitConfig setAppId(String appId) {
        return this;
    }

    public UIKitConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public VIPStyle getVipStyle() {
        return vipStyle;
    }

    public String getVipAgreementUrl() {
        return vipUrl;
    }

    public String getVipAboutUrl() {
        return guideUrl;
    }

    public String getSubscriptionAgreementUrl() {
        return agreementUrl;
    }

    /**
     * Prices come from the Huawei store (not from the server's cents) on Huawei channels, where the
     * Huawei pay mode sells the products.
     */
    public boolean isStorePriceEnabled() {
        return channel != null && channel.toLowerCase().contains("huawei");
    }

    /**
     * The app gives no feedback email or phone, so these are null and feedback opens the app's
     * own screens.
     */
    public String getFeedbackEmail() {
        return null;
    }

    public String getFeedbackPhone() {
        return null;
    }

    /**
     * An email to the feedback address; null, as there is none.
     */
    public Intent getFeedbackIntent() {
        return null;
    }
}
