/*
 * Describes one login channel: a LoginService paired with its Mode and an order environment. The
 * Mode is taken from the service's runtime type inside the Builder, and the environment starts at
 * ORDER_SOURCE_CN until setOrderENV changes it. The builder edits one LoginMode instance in place,
 * and create hands back that same instance.
 */
package com.lordavia.opensdk.core.login.entiy;

import androidx.annotation.NonNull;

import loginservice.AliLoginService;
import loginservice.HuaweiLoginService;
import loginservice.LoginService;
import loginservice.QqLoginService;
import loginservice.WeChatLoginService;

public class LoginMode {

    public static final  int ORDER_SOURCE_INTL = 0;//国际区
    public static final  int ORDER_SOURCE_CN   = 1;//中国区

    public enum Mode {
        QQ,
        WECHAT,
        ZHIFUBAO,
        HUAWEI,
    }

    private final Mode         mode; //登录类型
    private       int          orderENV;//订单方 国内/国际区 枚举
    private       LoginService loginService; // 注意 请使用对应类型的 LoginService类型

    /**
     * Private, so instances are made only through build and its Builder, which sets loginService
     * right after.
     */
    private LoginMode(Mode mode) {
        orderENV = ORDER_SOURCE_CN;
        this.mode = mode;
    }


    /**
     * The type parameter binds the Builder to the concrete service type, and the Builder's
     * constructor picks the Mode from it.
     */
    public static <T extends LoginService> Builder<T> build(@NonNull T loginService) {
        return new Builder<T>(loginService);
    }

    public LoginService getLoginService() {
        return loginService;
    }

    public Mode getMode() {
        return mode;
    }

    public int getOrderENV() {
        return orderENV;
    }

    public static class Builder<T extends LoginService> {
        private LoginMode loginMode;

        /**
         * Every call returns the same object, so a setOrderENV call made after create still
         * changes the returned LoginMode.
         */
        public LoginMode create() {
            return loginMode;
        }

        /**
         * Any int is stored unchecked; the class defines only the values 0 and 1 for it.
         */
        public Builder<T> setOrderENV(int orderENV) {
            loginMode.orderENV = orderENV;
            return this;
        }

        /**
         * The mode is chosen from the service's runtime type. AliLoginService maps to ZHIFUBAO.
         */
        private Builder(@NonNull T loginService) {
            // The checks run in this order and the first match wins, so a service implementing
            // both QqLoginService and WeChatLoginService gets Mode.QQ.
            if (loginService instanceof QqLoginService) {
                loginMode = new LoginMode(Mode.QQ);
            } else if (loginService instanceof WeChatLoginService) {
                loginMode = new LoginMode(Mode.WECHAT);
            } else if (loginService instanceof AliLoginService) {
                loginMode = new LoginMode(Mode.ZHIFUBAO);
            } else if(loginService instanceof HuaweiLoginService) {
                loginMode = new LoginMode(Mode.HUAWEI);
            }
            loginMode.loginService = loginService;
        }
    }
}
