package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's answer listener (the SDK is not served here).
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
