/*
 * Contract for quick login: a caller runs init with the Application, registers LoginMode entries,
 * then reaches a channel's LoginService or starts login and logout by its Mode.
 */
package com.lordavia.opensdk.core.login.entiy;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import loginservice.LoginService;

/**
 * 快捷登录工具类
 */
public interface ILordaviaLogin {

    /**
     * 初始化
     *
     * @param application
     */
    void init(@NonNull Application application);

    /**
     * 添加一种登录方式
     */
    ILordaviaLogin addLoginMode(@NonNull LoginMode loginMode);

    /**
     * The result may be null, as its annotation allows, so callers must check it before use.
     */
    @Nullable
    LoginService getLoginService(LoginMode.Mode mode);

    /**
     * 登录
     *
     * @param mode
     * @param callback
     */
    void login(@NonNull LoginMode.Mode mode, @Nullable LoginService.LoginCallback callback);

    /**
     * 登出
     *
     * @param mode
     */
    void logout(@NonNull LoginMode.Mode mode);
}
