package com.lordavia.commonapi;

import android.content.Context;

import com.lordavia.commonapi.entiy.Config;
import com.lordavia.commonapi.entiy.Discount;
import com.lordavia.commonapi.entiy.ResponseResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * App configuration and discount offers from the app's server (the same base URL as the API).
 * Results arrive on the main thread, after one token refresh if the server asks for it.
 */
public class ConfigAPi extends BaseApiClient {

    public interface ConfigService {
        //获取优惠活动
        @FormUrlEncoded
        @POST("/api/v6/discounts")
        Observable<ResponseResult<Discount>> getDiscount(@Field("pop_id") String popId);

        //获取应用配置（版本更新等）
        @FormUrlEncoded
        @POST("/api/v6/configs")
        Observable<ResponseResult<Config>> getConfig(@Field("version_code") int versionCode);

        //使用优惠
        @FormUrlEncoded
        @POST("/api/v6/discounts/use")
        Observable<ResponseResult<String>> useDiscount(@Field("timing") String timing, @Field("id") String discountId);
    }

    private final ConfigService service;

    public ConfigAPi(Context context) {
        super(context.getApplicationContext());
        service = (ConfigService) createService(context.getString(com.lordavia.camerarange.R.string.api_base_url), ConfigService.class);
    }

    /**
     * popId names the place that asks, e.g. "ENTRY_ACTIVATE_APP" or "ENTRY_EXIT_VIP".
     */
    public Observable<ResponseResult<Discount>> getDiscount(String popId) {
        return UserSessionManager.fetchToken(false)
                .flatMap(token -> service.getDiscount(popId))
                .compose(UserSessionManager.retryTransformer());
    }

    public Observable<ResponseResult<Config>> getConfig(int versionCode) {
        return UserSessionManager.fetchToken(false)
                .flatMap(token -> service.getConfig(versionCode))
                .compose(UserSessionManager.retryTransformer());
    }

    /**
     * Tells the server that the discount was used for a purchase; timing is where it was offered.
     */
    public Observable<ResponseResult> useDiscount(String timing, Object discountId) {
        return UserSessionManager.fetchToken(true)
                .flatMap(token -> service.useDiscount(timing, String.valueOf(discountId)))
                .compose(UserSessionManager.retryTransformer());
    }
}
