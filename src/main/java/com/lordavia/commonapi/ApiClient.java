/*
 * Declares the backend's HTTP endpoints as a Retrofit interface and binds one implementation of it
 * to a base URL when an ApiClient subclass is constructed. The constructor first lets
 * BaseApiClient build the OkHttp client, then calls createService, which also creates the Gson
 * that the JSON converter reads, so the service is ready as soon as construction ends. Each
 * interface method returns an RxJava Observable of ResponseResult. The request is sent only on
 * subscription and carries the headers the interceptor adds. Its reply is either unwrapped from
 * the server envelope or delivered as an error.
 */
package com.lordavia.commonapi;

import android.content.Context;

import com.lordavia.commonapi.entiy.BaiduToken;
import com.lordavia.commonapi.entiy.HuaweiPayOrderInfo;
import com.lordavia.commonapi.entiy.NewRepairResult;
import com.lordavia.commonapi.entiy.PayOrderResult;
import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonapi.entiy.RepairDetail;
import com.lordavia.commonapi.entiy.RepairHistoryBean;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.ToutiaoAccessResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.entiy.UserAndVipTime;
import com.lordavia.commonapi.entiy.VipProducts;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Holds a single ApiService built against the endpoint. Every call inherits the header interceptor and
 * the envelope-unwrapping converter from BaseApiClient.
 */
public abstract class ApiClient extends BaseApiClient {

    /**
     * Holds the same context that was handed to the superclass; the field is public and not final,
     * so reassigning it later does not change the context the header interceptor already holds.
     */
    public Context context;

    /**
     * Created once in the constructor and never replaced, so every caller of getService shares
     * this one Retrofit proxy and its HTTP client.
     */
    public final ApiService service;

    /**
     * The header interceptor keeps this same context for the client's lifetime. Every path below
     * starts with "/", so it resolves against the host root and ignores any path part of endpoint.
     */
    public ApiClient(Context context, String endpoint) {
        // Must run first: it builds httpClient, which createService passes to Retrofit, so calling
        // createService before this would fail.
        super(context);

        this.context = context;
        // createService returns Object, hence the cast; it also assigns the shared Gson, which the
        // converters look up only when a method's converter is first requested.
        service = (ApiService) createService(endpoint, ApiService.class);
    }

    /**
     * Returns the one proxy built in the constructor rather than building a new one per call.
     */
    public ApiService getService() {
        return service;
    }

    /**
     * Retrofit implements these methods; the declared type parameter of ResponseResult is what the
     * JSON converter decodes the inner "data" object into, and the server codes it maps to
     * exceptions reach subscribers through onError.
     */
    public interface ApiService {
        //获取问题列表
        @Headers({"Accept-Encoding: application/json"})
        @GET("/api/v5/questions")
        Observable<ResponseResult<List<QuestionBean>>> getQuestions(@Query("size") int size);

        //根据id获取详情
        @Headers({"Accept-Encoding: application/json"})
        @GET("/api/v5/repairs/{id}")
        Observable<ResponseResult<RepairDetail>> getRepairDetail(@Path("id") String id);

        //提交回复
        @Headers({"Accept-Encoding: application/json"})
        @FormUrlEncoded
        @POST("/api/v5/repairs/{id}/reply")
        Observable<ResponseResult<RepairDetail>> replyRepair(@Path("id") String id, @Field("issue_content") String content, @Field("image_type") String imageTypes,@Field("issue_images") String imageKeys);

        //创建
        @Headers({"Accept-Encoding: application/json"})
        @FormUrlEncoded
        @POST("/api/v5/repairs")
        Observable<ResponseResult<NewRepairResult>> createRepair(@Field("issue_type") int issueType, @Field("issue_content") String content, @Field("image_type") String imageTypes,
                                                                 @Field("issue_images") String imageKeys, @Field("contact") String contact, @Field("order_info") String extra);

        //获取历史
        @Headers({"Accept-Encoding: application/json"})
        @GET("/api/v5/repairs")
        Observable<ResponseResult<List<RepairHistoryBean>>> getRepairHistory();

        //修改手机
        @FormUrlEncoded
        @POST("/api/v2/user/set_phone")
        Observable<ResponseResult<User2>> setPhone(@Field("phone") String phone, @Field("code") String code, @Field("code_token") String token);

        /**
         * Sends no form fields, so the server can only identify the user from the User-token and
         * userid headers the interceptor adds when a user token exists.
         */
        @POST("/api/v2/user/get_user_info")
        Observable<ResponseResult<User2>> getUserInfo();

        //忘记密码
        @FormUrlEncoded
        @POST("/api/v2/user/forget_password")
        Observable<ResponseResult<User2>> forgetPassword(@Field("account") String phone, @Field("code") String code, @Field("code_token") String code_token, @Field("new_password") String password);

        //注册
        @FormUrlEncoded
        @POST("/api/v2/user/register")
        Observable<ResponseResult<User2>> registerByPhone(@Field("device_id") String deviceId, @Field("phone") String account, @Field("password") String password, @Field("code") String code, @Field("code_token") String codeToken);

        //邮箱注册
        @FormUrlEncoded
        @POST("/api/v3/user/email_register")
        Observable<ResponseResult<User2>> registerByEmail(@Field("device_id") String deviceId, @Field("email") String email, @Field("password") String password, @Field("code") String code, @Field("code_token") String code_token);

        /**
         * The reply payload is read as a String inside ResponseResult, the same shape used by the
         * other calls that return only a status.
         */
        @FormUrlEncoded
        @POST("/api/v2/user/send_reset_email")
        Observable<ResponseResult<String>> sendResetEmail(@Field("email") String email);


        /**
         * Carries no parameters; which account it acts on comes entirely from the token headers
         * added on every request.
         */
        @POST("/api/v3/user/destroy")
        Observable<ResponseResult<String>> destroy();

        //发送验证邮件
        @FormUrlEncoded
        @POST("/api/v3/user/send_validation_email")
        Observable<ResponseResult<String>> sendValidationEmail(@Field("email") String email, @Field("language") String locale);

        //获取验证码
        @FormUrlEncoded
        @POST("/api/v2/user/get_captcha")
        Observable<ResponseResult<String>> getCaptcha(@Field("phone") String phone, @Field("type") Integer type);

        //邮箱密码登录
        @FormUrlEncoded
        @POST("/api/v3/user/email_login")
        Observable<ResponseResult<UserAndVipTime>> loginByEmail(@Field("device_id") String deviceId, @Field("email") String email, @Field("password") String password);

        /**
         * Only the new address is sent; the account it is attached to is identified by the request
         * headers.
         */
        @FormUrlEncoded
        @POST("/api/v2/user/set_email")
        Observable<ResponseResult<String>> setEmail(@Field("email") String email);

        //手机号密码登录
        @FormUrlEncoded
        @POST("/api/v3/user/login")
        Observable<ResponseResult<UserAndVipTime>> loginByPhone(@Field("device_id") String deviceId, @Field("phone") String phone, @Field("password") String pwd);

        //用appid和key获取appToken
        @FormUrlEncoded
        @POST("/api/v1/gettoken")
        Observable<ResponseResult<String>> getToken(@Field("app_key") String app_key, @Field("secret_key") String secret_key);


        //用旧的userToken换取userToken
        @FormUrlEncoded
        @POST("/api/v2/token/user")
        Observable<ResponseResult<String>> exchangeUserToken(@Field("old_user_token") String oldUserToken);


        //激活用户
        @POST("/api/v6/user/activate")
        Observable<ResponseResult<String>> activateUser();
        @POST("/api/v2/user/update_user_info")
        @FormUrlEncoded
        Observable<ResponseResult<User2>> updateUserInfo(@Field("e_image") String headPhotoUrl, @Field("e_image_type") String imageType, @Field("e_name") String name, @Field("e_email") String email, @Field("e_sex") int sex, @Field("e_birthday") String birthday);

        /**
         * A bodiless POST whose reply data is decoded as a BaiduToken object.
         */
        @POST("/api/v6/token/get_huawei_assets_token")
        Observable<ResponseResult<BaiduToken>> getHuaweiAssetsToken();

        //华为登录
        @POST("/api/v6/user/login_by_huawei")
        @FormUrlEncoded
        Observable<ResponseResult<UserAndVipTime>> loginByHuawei(@Field("device_id")String deviceId, @Field("id_token") String idToken, @Field("authorization_code") String authCode, @Field("open_id") String openId, @Field("is_international") int isInternational, @Field("is_refresh") int isRefresh);

        //用支付宝授权码登录
        @FormUrlEncoded
        @POST("/api/v6/user/login_by_alipay")
        Observable<ResponseResult<UserAndVipTime>> loginByAlipay(@Field("auth_code") String authCode);

        //用微信登录
        @FormUrlEncoded
        @POST("/api/v6/user/login_by_wechat")
        Observable<ResponseResult<UserAndVipTime>> loginByWechat(@Field("code") String code);

        //用qq登录
        @FormUrlEncoded
        @POST("/api/v6/user/login_by_qq")
        Observable<ResponseResult<UserAndVipTime>> loginByQq(@Field("access_token") String token);

        /**
         * Mixes parameter kinds: is_international goes into the URL query string, for example
         * "?is_international=1", while discountCommodityId goes into the form-encoded body; a null
         * discount id is left out of the body.
         */
        @FormUrlEncoded
        @Headers({"Accept-Encoding: application/json"})
        @POST("/api/v6/vips/products")
        Observable<ResponseResult<VipProducts>> getVipProducts(@Query("is_international") int isInternational, @Field("discountCommodityId")String discountCommodityId);

        //华为统一下单
        @FormUrlEncoded
        @Headers("Accept-Encoding: application/json")
        @POST("/api/v6/orders/huawei_unified_order")
        Observable<ResponseResult<HuaweiPayOrderInfo>> createHuaweiOrder(@Field("goods")String goods,@Field("is_international") int isInternational);

        //获取授权凭证
        @FormUrlEncoded
        @Headers("Accept-Encoding: application/json")
        @POST("/api/v6/token/get_toutiao_access_token")
        Observable<ResponseResult<ToutiaoAccessResult>> getToutiaoAccessToken(@Field("authorization")String authorization);


        //解除支付宝签约
        @Headers({"Accept-Encoding: application/json"})
        @POST("/api/v6/orders/alipay_subscription_unsign")
        Observable<ResponseResult<String>> unsignAlipaySubscription();


        //校验华为购买订单
        @FormUrlEncoded
        @Headers("Accept-Encoding: application/json")
        @POST("/api/v6/orders/verify_huawei_pay_purchase")
        Observable<ResponseResult<PayOrderResult>> verifyHuaweiPurchase(@Field("inAppPurchaseData")String inAppPurchaseData, @Field("inAppPurchaseDataSignature")String inAppPurchaseDataSignature, @Field("is_international") int isInternational);

        //校验华为订阅订单
        @FormUrlEncoded
        @Headers("Accept-Encoding: application/json")
        @POST("/api/v6/orders/verify_huawei_pay_subscription")
        Observable<ResponseResult<PayOrderResult>> verifyHuaweiSubscription(@Field("inAppPurchaseData")String inAppPurchaseData, @Field("inAppPurchaseDataSignature")String inAppPurchaseDataSignature, @Field("is_international") int isInternational);


        /**
         * Uses PUT with the repair id substituted into the path, for example
         * "/api/v5/repairs/42/finish", and expects only a String payload back.
         */
        @Headers({"Accept-Encoding: application/json"})
        @PUT("/api/v5/repairs/{id}/finish")
        Observable<ResponseResult<String>> finishRepair(@Path("id") String repairId);

    }
}
