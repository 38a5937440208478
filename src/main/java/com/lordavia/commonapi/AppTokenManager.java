package com.lordavia.commonapi;

import android.text.TextUtils;
import android.util.Log;

import com.lordavia.commonapi.entiy.CommonAPIConfig;
import com.lordavia.commonapi.entiy.ResponseResult;

import io.reactivex.Observable;

import preference.PreferenceHelper;

/**
 * Process-wide holder of the app token, the Authorization header of every call. It is kept in
 * memory and under KEY_APP_TOKEN, and fetched again from /api/v1/gettoken with the config's app key
 * and secret when the server answers that it is missing or invalid (codes 2222/3333).
 */
public class AppTokenManager {
    private static final String TAG = "AppTokenManager";
    private static AppTokenManager instance;
    private String appToken;

    private AppTokenManager() {
    }

    public static synchronized AppTokenManager getInstance() {
        if (instance == null) {
            instance = new AppTokenManager();
        }
        return instance;
    }

    /**
     * The token held in memory, else the stored one; empty when none was fetched yet.
     */
    public String getAppToken() {
        if (TextUtils.isEmpty(appToken)) {
            appToken = PreferenceHelper.getInstance().getString("KEY_APP_TOKEN");
        }
        return appToken;
    }

    public String getToken() {
        return getAppToken();
    }

    /**
     * Fetches and stores a new token, then emits it once, so a retryWhen handler that returns
     * this resubscribes its request. The request runs on the subscribing thread.
     */
    public Observable<String> refreshAppToken() {
        CommonAPIConfig config = NetworkManager.getInstance().getConfig();
        return NetworkManager.getApiService().getApiService().getToken(config.getAppKey(), config.getSecretKey())
                .map(result -> {
                    String token = result.getData();
                    if (result.getCode() != 0 || TextUtils.isEmpty(token)) {
                        throw new ResponseResult.InnerRequestException(result.getMsg());
                    }
                    Log.d(TAG, "AppTokenManager 存储appToken");
                    appToken = token;
                    PreferenceHelper.getInstance().putString("KEY_APP_TOKEN", token);
                    return token;
                });
    }

    public Observable<String> refreshToken() {
        return refreshAppToken();
    }
}
