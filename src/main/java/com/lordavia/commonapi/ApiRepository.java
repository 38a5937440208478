/*
 * An abstract base that turns each backend call of the ApiClient service into an RxJava
 * Observable. Each public request method first subscribes to the session token stream from
 * UserSessionManager. When that stream emits, the method makes the matching service call; the
 * token value itself is not passed on. Most calls are then composed with defaultTransformer, which
 * adds one retry on an invalid app token, IO scheduling, a 30-second timeout and delivery on the
 * main thread. getHuaweiAssetsToken uses retryOnExpiryTransformer instead, and
 * getToutiaoAccessToken composes nothing. Login and registration calls that need a device id
 * attach a UUID kept in preferences.
 */
package com.lordavia.commonapi;

import android.text.TextUtils;

import com.lordavia.commonapi.entiy.BaiduToken;
import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.ToutiaoAccessResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.entiy.UserAndVipTime;
import com.lordavia.commonapi.entiy.VipProducts;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.UUID;

import preference.PreferenceHelper;

public abstract class ApiRepository {
    /**
     * Set once in the constructor. Each request looks up its service through this field inside the
     * flatMap, so the lookup happens when the chain is subscribed, not when it is assembled.
     */
    private final ApiClient client;

    public ApiRepository(ApiClient client) {
        this.client = client;
    }

    /**
     * Gives the id sent with the phone, email and Huawei logins and with registration. It
     * delegates to getOrCreateUuid, so the stored value is read again each time a request is
     * built, including on a retry.
     */
    private static String getDeviceId() {
        return getOrCreateUuid();
    }

    protected ApiClient getClient() {
        return client;
    }

    /**
     * Each request chain starts from the Observable returned here. A retry resubscribes that same
     * Observable rather than calling this method again.
     */
    public static Observable<String> getTokenObservable() {
      return  UserSessionManager.fetchToken(false);

    }
    public ApiClient.ApiService getApiService(){
        return getClient().getService();
    }

    /**
     * Under an SSO config, no id is generated or stored, and an empty id is returned. Otherwise a
     * stored value is reused. TextUtils.isEmpty treats both null and empty as missing. In that
     * case a random UUID is made: its 36-character text has its 4 hyphens removed, leaving 32 hex
     * digits. That value is saved, so later calls return it.
     */
    private static String getOrCreateUuid() {
        if (NetworkManager.getInstance().getConfig().isSSO()) {
            return "";
        }
        String uuid = PreferenceHelper.getInstance().getString("");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
            PreferenceHelper.getInstance().putString("", uuid);
        }
        return uuid;
    }


    /**
     * Returns a new TimeoutRetryTransformer on each call. Its retry counter is created when the
     * transformer is applied, so each composed chain gets its own budget of one token-refresh
     * retry.
     */
    public static <T> ObservableTransformer<T, T> defaultTransformer() {
        return new TimeoutRetryTransformer<>();
    }
    /**
     * Makes a new TokenRetryFunction for each upstream, so the single refresh retry is counted per
     * chain. Unlike defaultTransformer, it sets no schedulers and no timeout, so the work runs on
     * the thread the caller subscribes on.
     */
    public static ObservableSource applyRetryWhen(Observable<?> upstream) {
        return upstream.retryWhen(new TokenRetryFunction());
    }

    /**
     * Raw-typed so that compose can apply applyRetryWhen to a chain of any element type.
     */
    public static ObservableTransformer retryOnExpiryTransformer() {
        return upstream -> applyRetryWhen(upstream);
    }

    /**
     * Every request below follows this pattern. The flatMap ignores its token argument; it only
     * holds the service call back until the token stream has emitted.
     */
    public Observable<ResponseResult<String>> activateUser() {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
            @Override
            public ObservableSource<ResponseResult<String>> apply(String token) {
                return getApiService().activateUser();
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<UserAndVipTime>> loginByPhone(String phone, String password) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String token) {
                // The device id is read inside the flatMap, so it is looked up only on
                // subscription and again on each resubscription after a retry.
                return getApiService().loginByPhone(getDeviceId(), phone, password);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<String>> getCaptcha(String phone, int type) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
            @Override
            public ObservableSource<ResponseResult<String>> apply(String token) {
                return getApiService().getCaptcha(phone, type);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<UserAndVipTime>> loginByAlipay(String authCode) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String token) {
                return getApiService().loginByAlipay(authCode);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<User2>> forgetPassword(String account, String code, String codeToken, String newPassword) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<User2>>>() {
            @Override
            public ObservableSource<ResponseResult<User2>> apply(String token) {
                return getApiService().forgetPassword(account, code, codeToken, newPassword);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<UserAndVipTime>> loginByQq(String accessToken) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String token) {
                return getApiService().loginByQq(accessToken);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<UserAndVipTime>> loginByWechat(String code) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String token) {
                return getApiService().loginByWechat(code);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<UserAndVipTime>> loginByHuawei(String idToken, String openId, boolean isInternational) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String token) {
                // A true flag is sent as 0 and false as 1. The last argument is always 0.
                int international = isInternational?0:1;
                return getApiService().loginByHuawei(getDeviceId(), idToken, "", openId, international, 0);
            }
        }).compose(defaultTransformer());
    }

    /**
     * The response is unwrapped to its data before the retry step, so an error raised while
     * mapping also reaches TokenRetryFunction. In RxJava 2, a null getData result makes map signal
     * a NullPointerException, which is not an invalid-token error and so is passed downstream. No
     * scheduler or timeout is applied.
     */
    public Observable<BaiduToken> getHuaweiAssetsToken() {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<BaiduToken>>>() {
            @Override
            public ObservableSource<ResponseResult<BaiduToken>> apply(String token) {
                return getClient().getService().getHuaweiAssetsToken();
            }
        }).map(new Function<ResponseResult<BaiduToken>, BaiduToken>() {
            @Override
            public BaiduToken apply(ResponseResult<BaiduToken> result) {
                return result.getData();
            }
        }).compose(retryOnExpiryTransformer());
    }

    public Observable<ResponseResult<ToutiaoAccessResult>> getToutiaoAccessToken() {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<ToutiaoAccessResult>>>() {
            @Override
            public ObservableSource<ResponseResult<ToutiaoAccessResult>> apply(String token) {
                // The stored app token is read when the flatMap runs, not when the chain is built.
                // No transformer is composed, so retry, timeout and threading are left to the
                // caller.
                String accessToken = PreferenceHelper.getInstance().getString("KEY_APP_TOKEN");
                return getApiService().getToutiaoAccessToken(accessToken);
            }
        });
    }

    public Observable<ResponseResult<VipProducts>> getVipProducts(int isInternational,String discountCommodityId) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<VipProducts>>>() {
            @Override
            public ObservableSource<ResponseResult<VipProducts>> apply(String token) {
                // isInternational is passed through unchanged here, as an int, with no mapping.
                return getApiService().getVipProducts(isInternational, discountCommodityId);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<String>> sendValidationEmail(String email, String language) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
            @Override
            public ObservableSource<ResponseResult<String>> apply(String token) {
                return getApiService().sendValidationEmail(email, language);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<String>> sendResetEmail(String email) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
            @Override
            public ObservableSource<ResponseResult<String>> apply(String token) {
                return getApiService().sendResetEmail(email);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<UserAndVipTime>> loginByEmail(String email, String password) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String token) {
                return getApiService().loginByEmail(getDeviceId(), email, password);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<User2>> registerByEmail(String email, String password, String code, String codeToken) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<User2>>>() {
            @Override
            public ObservableSource<ResponseResult<User2>> apply(String token) {
                return getApiService().registerByEmail(getDeviceId(), email, password, code, codeToken);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<List<QuestionBean>>> getQuestions(int size) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<List<QuestionBean>>>>() {
            @Override
            public ObservableSource<ResponseResult<List<QuestionBean>>> apply(String token) {
                // getClient().getService() is the same service that getApiService returns.
                return getClient().getService().getQuestions(size);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<User2>> registerByPhone(String phone, String password, String code, String codeToken) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<User2>>>() {
            @Override
            public ObservableSource<ResponseResult<User2>> apply(String token) {
                // Like registerByEmail, it sends the device id along with the user's code and
                // codeToken.
                return getApiService().registerByPhone(getDeviceId(), phone, password, code, codeToken);
            }
        }).compose(defaultTransformer());
    }


}
