/*
 * Sends a base64 image to the Toutiao image censor endpoint once an access token is at hand.
 * censorImage fills one shared request object, then chains getAccessToken into a POST made through
 * the nested Retrofit client, with network work on the io scheduler and results delivered on the
 * Android main thread. getAccessToken reuses the token and expiry kept in preferences while that
 * expiry lies in the future; otherwise it fetches a new token and stores both values. Either way
 * it writes the token into the request object that the POST sends.
 */
package com.lordavia.commonapi;

import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.ToutiaoAccessResult;
import com.lordavia.commonapi.entiy.ToutiaoBean;
import com.lordavia.commonapi.entiy.ToutiaoResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import logging.AppLogger;
import preference.PreferenceHelper;

public class ToutiaoImageCensor {

    /**
     * Reused by every censorImage call: getAccessToken writes the token into it before the flatMap
     * posts it.
     */
    private ToutiaoBean imageRequest = new ToutiaoBean();
    /**
     * Same pattern as the one isNotExpired parses with, so an expiry written here reads back
     * there.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 我这里日期格式是这个
    private String accessToken="";
    private static void log(String msg) {
        AppLogger.debugWithTag("LordaviaCommonApi", msg);
    }

    /**
     * True only when now is strictly before endTime. Now is formatted and parsed again to drop
     * milliseconds, so both sides compare in whole seconds. A null or unparseable endTime throws
     * inside the try and counts as expired, which sends getAccessToken to the network.
     */
    private static boolean isNotExpired(String endTime) {
        boolean notExpired = false;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date end = format.parse(endTime);
            Date now=format.parse(format.format(Calendar.getInstance().getTime()));
            if (now.getTime() < end.getTime()) {
                notExpired = true;
            }
        } catch (Exception e) {
            AppLogger.warn("timeCompare error.", e);
        }
        return notExpired;
    }
    /**
     * The 60-second timeout covers the whole chain, token fetch plus POST. subscribeOn also moves
     * the token request onto the io scheduler.
     */
    public Observable censorImage(String imageBase64) {
        imageRequest.setImage_data(imageBase64);
        imageRequest.setApp_id("YOUR_TOUTIAO_APP_ID");
        return getAccessToken().flatMap(new Function<String, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(String token) throws Exception {
                return getCensorService().censor(imageRequest);
            }
        }).subscribeOn(Schedulers.io())
                .timeout(60, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 判断token的有效性
     * 第一步：先去判断本地是否有已经存的token：有的话去第五步
     * 第二步：如果没有token去请求token
     * 第三步：存token
     * 第四步：存过期时间
     * 第五步：判断token是否过期：没有过期直接返回token
     * 第六步：请求token 存token 存过期时间
     * 第七步：返回新的token
     */
    private Observable getAccessToken() {
        // 1.首先获取保存好的token

        if (PreferenceHelper.getInstance().getString("KEY_TOUTIAO_TOKEN") == null || !isNotExpired(PreferenceHelper.getInstance().getString("KEY_TOUTIAO_TOKEN_ESPIRESAt"))) {
            // Deferred so the token request runs only on subscription, and once for each
            // subscription.
            return Observable.defer(new Callable<ObservableSource<? extends String>>() {
                @Override
                public ObservableSource<? extends String> call() throws Exception {
                    // Stays set unless a token arrives and is stored.
                    final Throwable[] failure = {new Exception("获取头条token失败")};
                    NetworkManager.getApiService().getToutiaoAccessToken()
                            .subscribe(new Observer< ResponseResult<ToutiaoAccessResult>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ResponseResult<ToutiaoAccessResult> result) {
                            // Keeps the token in memory, on the request, and in preferences with
                            // its expiry, so later calls skip the network while it is valid.
                            accessToken = result.getData().getData().getAccess_token();
                            imageRequest.setAccess_token(accessToken);
                            PreferenceHelper.getInstance().putString("KEY_TOUTIAO_TOKEN", result.getData().getData().getAccess_token());
                            // The expiry arrives in seconds and becomes milliseconds, which
                            // DateFormat.format accepts as a Number; for example 3600 gives
                            // 3,600,000 ms.
                            PreferenceHelper.getInstance().putString("KEY_TOUTIAO_TOKEN_ESPIRESAt", dateFormat.format(result.getData().getData().getExpiresAt() * 1000L));
                            // Clearing the preset error is what marks success.
                            failure[0] = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            failure[0] = e;
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                    // Decided by failure as it stands when the inner subscribe call returns: its
                    // error, or the token saved in onNext.
                    return failure[0] != null ? Observable.error(failure[0]) : Observable.just(accessToken);
                }
                    });
        } else {
            // Still valid, so it is emitted at once with no network call.
            accessToken = PreferenceHelper.getInstance().getString("KEY_TOUTIAO_TOKEN");
            imageRequest.setAccess_token(accessToken);
            return Observable.just(accessToken);
        }
    }

    public ToutiaoApiClient.ToutiaoCensorService getCensorService() {
        return apiClient.getService();
    }

    private final ToutiaoApiClient apiClient = new ToutiaoApiClient();

    /**
     * 今日头条头像检测
     */
    public static class ToutiaoApiClient {

        private final OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder requestBuilder = chain.request().newBuilder();
                        Request request;
                        try {
                            // Times only chain.proceed; dividing nanoseconds by 1E6 gives
                            // milliseconds, so 250,000,000 ns logs as 250.0.
                            final long t1 = System.nanoTime();
                            request = requestBuilder.build();
                            Response response = chain.proceed(request);
                            final long t2 = System.nanoTime();
                            double time = (t2 - t1) / 1E6d;
                            log("req :" + request.url() + ",time:" + time);
                            return response;
                        } catch (IOException e) {
                            AppLogger.errorWithTag("LordaviaCommonApi", "intercept error.", e);
                            // Rethrown after logging so the caller still receives the failure.
                            throw e;
                        }
                    }
                }).build();

        /**
         * Scalars is registered before Gson because Retrofit uses the first converter that accepts
         * a type, so String bodies stay plain text and other types go through Gson.
         */
        public Object createService(String baseUrl, final Class clazz) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            return retrofit.create(clazz);
        }

        /**
         * Must stay below httpClient: field initializers run in text order, so moving it up would
         * pass a null client to Retrofit.Builder.
         */
        private final ToutiaoCensorService censorService = (ToutiaoCensorService) createService("https://developer.toutiao.com/", ToutiaoCensorService.class);

        public ToutiaoCensorService getService() {
            return censorService;
        }

        public interface ToutiaoCensorService {
            @Headers("Accept-Encoding: application/json")
            @POST("/api/apps/censor/image")
            Observable<ToutiaoResponse> censor(@Body ToutiaoBean request);
        }
    }

}
