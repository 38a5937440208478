/*
 * Holds what a login sends. The first constructor covers phone or email with a password, and the
 * second covers a third-party result, with its flag.
 */
package com.lordavia.commonapi.entiy;

import com.lordavia.opensdk.core.login.entiy.LoginResult;

/**
 * What a login sends: phone or email with password, or a third-party login's result. type: -1
 * phone, 0 QQ, 1 WeChat, 2 Alipay, 3 email, 4 Huawei.
 */
public class LoginingInfo {
    private final int type;
    private String phoneOrEmail;
    private String pwd;
    private boolean huaweiIntl;
    private LoginResult.ThreeLoginInfo threeLoginInfo;

    /**
     * Used with type -1 or 3. huaweiIntl stays false and threeLoginInfo stays null.
     */
    public LoginingInfo(String phoneOrEmail, String pwd, int type) {
        this.phoneOrEmail = phoneOrEmail;
        this.pwd = pwd;
        this.type = type;
    }

    /**
     * Used with types 0, 1, 2 and 4. phoneOrEmail and pwd stay null.
     */
    public LoginingInfo(int type, boolean huaweiIntl, LoginResult.ThreeLoginInfo threeLoginInfo) {
        this.type = type;
        this.huaweiIntl = huaweiIntl;
        this.threeLoginInfo = threeLoginInfo;
    }

    public int getType() {
        return type;
    }

    public String getPhoneOrEmail() {
        return phoneOrEmail;
    }

    public String getPwd() {
        return pwd;
    }

    public boolean isHuaweiIntl() {
        return huaweiIntl;
    }

    public LoginResult.ThreeLoginInfo getThreeLoginInfo() {
        return threeLoginInfo;
    }
}
