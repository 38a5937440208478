package com.lordavia.commonapi;

import android.text.TextUtils;

import com.lordavia.commonapi.entiy.BaiduToken;
import com.lordavia.commonapi.entiy.ResponseResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.util.UUID;

import preference.PreferenceHelper;

public abstract class ApiRepository {
    private final ApiClient client;

    public ApiRepository(ApiClient client) {
        this.client = client;
    }

    private static String getDeviceId() {
        return getOrCreateUuid();
    }

    protected ApiClient getClient() {
        return client;
    }

    public static Observable<String> getTokenObservable() {
      return  UserSessionManager.fetchToken(false);

    }
    public ApiClient.ApiService getApiService(){
        return getClient().getService();
    }

    private static String getOrCreateUuid() {
        if (CommonApiManager.getInstance().getConfig().isSSO()) {
            return "";
        }
        String uuid = PreferenceHelper.getInstance().getString("");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
            PreferenceHelper.getInstance().putString("", uuid);
        }
        return uuid;
    }


    public static ObservableTransformer defaultTransformer() {
        return new TimeoutRetryTransformer();
    }
    public static ObservableSource applyRetryWhen(Observable<?> upstream) {
        return upstream.retryWhen(new TokenRetryFunction());
    }

    public static ObservableTransformer retryOnExpiryTransformer() {
        return upstream -> applyRetryWhen(upstream);
    }

    public Observable<String> fetchToken() {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String appToke) {
                return getApiService().activateUser();
            }
        }).compose(defaultTransformer());
    }

    public Observable<String> queryWithDeviceId(String email, String password) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return getApiService().loginByPhone(getDeviceId(), email, password);
            }
        }).compose(defaultTransformer());
    }

    public Observable<String> queryPage(String email, int page) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return getApiService().getCaptcha(email, page);
            }
        }).compose(defaultTransformer());
    }

    public Observable<String> fetchSummary(String email) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return getApiService().loginByAlipay(email);
            }
        }).compose(defaultTransformer());
    }

    public Observable<String> submitRecord(String name, String mobile, String price, String email) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return getApiService().forgetPassword(name, mobile, price, email);
            }
        }).compose(defaultTransformer());
    }

    public Observable<String> fetchDetail(String email) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return getApiService().loginByQq(email);
            }
        }).compose(defaultTransformer());
    }

    public Observable<String> fetchStatus(String email) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return getApiService().loginByWechat(email);
            }
        }).compose(defaultTransformer());
    }

    public Observable<String> fetchList(String name, String mobile, boolean indexPage) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                int type = indexPage?0:1;
                return getApiService().loginByHuawei(getDeviceId(), name, "", mobile, type, 0);
            }
        }).compose(defaultTransformer());
    }

    public Observable<BaiduToken> fetchBaiduToken() {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<BaiduToken>>>() {
            @Override
            public ObservableSource<ResponseResult<BaiduToken>> apply(String s) {
                return getClient().getService().getHuaweiAssetsToken();
            }
        }).map(new Function<ResponseResult<BaiduToken>, BaiduToken>() {
            @Override
            public BaiduToken apply(ResponseResult<BaiduToken> stringResponseResult) {
                return stringResponseResult.getData();
            }
        }).compose(retryOnExpiryTransformer());
    }

    public Observable<String> fetchUserByToken() {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                String accessToken = PreferenceHelper.getInstance().getString("KEY_APP_TOKEN");
                return getApiService().getToutiaoAccessToken(accessToken);
            }
        });
    }

    public Observable<String> submitCount(int count,String token) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return getApiService().getVipProducts(count, token);
            }
        }).compose(defaultTransformer());
    }

    public Observable<String> fetchInfo(String appId, String machine) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return getApiService().sendValidationEmail(appId, machine);
            }
        }).compose(defaultTransformer());
    }

    public Observable<String> requestByName(String email) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return getApiService().sendResetEmail(email);
            }
        }).compose(defaultTransformer());
    }

    public Observable<String> submitWithDeviceId(String email, String password) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return getApiService().loginByEmail(getDeviceId(), email, password);
            }
        }).compose(defaultTransformer());
    }

    public Observable<String> postDeviceData(String email, String tall, String weight, String machine) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return getApiService().registerByEmail(getDeviceId(), email, tall, weight, machine);
            }
        }).compose(defaultTransformer());
    }

    public Observable<String> fetchByType(int type) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return getClient().getService().getQuestions(type);
            }
        }).compose(defaultTransformer());
    }

    public Observable<String> submitDeviceReport(String name, String mobile, String email, String password) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return getApiService().registerByPhone(getDeviceId(), name, mobile, email, password);
            }
        }).compose(defaultTransformer());
    }


}
