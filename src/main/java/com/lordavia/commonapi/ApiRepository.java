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


    public static <T> ObservableTransformer<T, T> defaultTransformer() {
        return new TimeoutRetryTransformer<>();
    }
    public static ObservableSource applyRetryWhen(Observable<?> upstream) {
        return upstream.retryWhen(new TokenRetryFunction());
    }

    public static ObservableTransformer retryOnExpiryTransformer() {
        return upstream -> applyRetryWhen(upstream);
    }

    public Observable<ResponseResult<String>> fetchToken() {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
            @Override
            public ObservableSource<ResponseResult<String>> apply(String appToke) {
                return getApiService().activateUser();
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<UserAndVipTime>> queryWithDeviceId(String email, String password) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String s) {
                return getApiService().loginByPhone(getDeviceId(), email, password);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<String>> queryPage(String email, int page) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
            @Override
            public ObservableSource<ResponseResult<String>> apply(String s) {
                return getApiService().getCaptcha(email, page);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<UserAndVipTime>> fetchSummary(String email) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String s) {
                return getApiService().loginByAlipay(email);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<User2>> submitRecord(String name, String mobile, String price, String email) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<User2>>>() {
            @Override
            public ObservableSource<ResponseResult<User2>> apply(String s) {
                return getApiService().forgetPassword(name, mobile, price, email);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<UserAndVipTime>> fetchDetail(String email) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String s) {
                return getApiService().loginByQq(email);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<UserAndVipTime>> fetchStatus(String email) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String s) {
                return getApiService().loginByWechat(email);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<UserAndVipTime>> fetchList(String name, String mobile, boolean indexPage) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String s) {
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

    public Observable<ResponseResult<ToutiaoAccessResult>> fetchUserByToken() {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<ToutiaoAccessResult>>>() {
            @Override
            public ObservableSource<ResponseResult<ToutiaoAccessResult>> apply(String token) {
                String accessToken = PreferenceHelper.getInstance().getString("KEY_APP_TOKEN");
                return getApiService().getToutiaoAccessToken(accessToken);
            }
        });
    }

    public Observable<ResponseResult<VipProducts>> submitCount(int count,String token) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<VipProducts>>>() {
            @Override
            public ObservableSource<ResponseResult<VipProducts>> apply(String s) {
                return getApiService().getVipProducts(count, token);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<String>> fetchInfo(String appId, String machine) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
            @Override
            public ObservableSource<ResponseResult<String>> apply(String s) {
                return getApiService().sendValidationEmail(appId, machine);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<String>> requestByName(String email) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
            @Override
            public ObservableSource<ResponseResult<String>> apply(String s) {
                return getApiService().sendResetEmail(email);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<UserAndVipTime>> submitWithDeviceId(String email, String password) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String s) {
                return getApiService().loginByEmail(getDeviceId(), email, password);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<User2>> postDeviceData(String email, String tall, String weight, String machine) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<User2>>>() {
            @Override
            public ObservableSource<ResponseResult<User2>> apply(String s) {
                return getApiService().registerByEmail(getDeviceId(), email, tall, weight, machine);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<List<QuestionBean>>> fetchByType(int type) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<List<QuestionBean>>>>() {
            @Override
            public ObservableSource<ResponseResult<List<QuestionBean>>> apply(String s) {
                return getClient().getService().getQuestions(type);
            }
        }).compose(defaultTransformer());
    }

    public Observable<ResponseResult<User2>> submitDeviceReport(String name, String mobile, String email, String password) {
        return getTokenObservable().flatMap(new Function<String, ObservableSource<ResponseResult<User2>>>() {
            @Override
            public ObservableSource<ResponseResult<User2>> apply(String s) {
                return getApiService().registerByPhone(getDeviceId(), name, mobile, email, password);
            }
        }).compose(defaultTransformer());
    }


}
