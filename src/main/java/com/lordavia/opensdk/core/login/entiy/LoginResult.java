/*
 * Carries the outcome of a third-party login: SUCCESS or FAIL, a numeric code, a message, and an
 * optional ThreeLoginInfo with the credential the provider returned. result, code and msg are
 * fixed at construction, while loginInfo is set afterwards through its setter and stays null until
 * then.
 */
package com.lordavia.opensdk.core.login.entiy;

/**
 * 第三方登录结果。Failure codes: 1 cancelled, 101-105 QQ, 201-203 WeChat (201 not installed),
 * 400-405 Alipay (401 not installed), 501 Huawei.
 */
public class LoginResult {

    public enum Result {
        SUCCESS,
        FAIL
    }

    private final Result result;
    private final int code;
    private final String msg;
    private ThreeLoginInfo loginInfo;

    public LoginResult(Result result, int code, String msg) {
        this.result = result;
        this.code = code;
        this.msg = msg;
    }

    /**
     * For results without a specific code; the code is 0.
     */
    public LoginResult(Result result, String msg) {
        this(result, 0, msg);
    }

    public Result getResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ThreeLoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * loginInfo is the only field that can change, and getLoginInfo returns null until this is
     * called.
     */
    public void setLoginInfo(ThreeLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * 第三方登录凭证，交给服务端换取用户：QQ access token、微信 code、支付宝 auth code、华为 id token + open id
     */
    public static class ThreeLoginInfo {
        /**
         * Fixed at construction; the credential fields start as null and are filled through their
         * setters.
         */
        private final LoginMode.Mode loginMode;
        private String qqAccessToken;
        private String weicinCode;
        private String zfbAuthCode;
        private String huaweiIdToken;
        private String huaweiOpenId;

        public ThreeLoginInfo(LoginMode.Mode loginMode) {
            this.loginMode = loginMode;
        }

        public LoginMode.Mode getLoginMode() {
            return loginMode;
        }

        public String getQqAccessToken() {
            return qqAccessToken;
        }

        /**
         * Unlike the other setters, this one returns the object, so it can be chained right after
         * the constructor.
         */
        public ThreeLoginInfo setQqAccessToken(String qqAccessToken) {
            this.qqAccessToken = qqAccessToken;
            return this;
        }

        public String getWeicinCode() {
            return weicinCode;
        }

        public void setWeicinCode(String weicinCode) {
            this.weicinCode = weicinCode;
        }

        public String getZfbAuthCode() {
            return zfbAuthCode;
        }

        public void setZfbAuthCode(String zfbAuthCode) {
            this.zfbAuthCode = zfbAuthCode;
        }

        public String getHuaweiIdToken() {
            return huaweiIdToken;
        }

        public String getHuaweiOpenId() {
            return huaweiOpenId;
        }
    }
}
