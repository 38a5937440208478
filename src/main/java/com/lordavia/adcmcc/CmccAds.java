/*
 * Registers an ad platform named "cmcc" whose factory methods build Cmcc ad objects for each
 * format and set their unit id. Static helpers share the "CMCCAD" SharedPreferences, which hold
 * pushId and TID. reportPushId encrypts and signs an 11-digit phone number, posts it to obtain a
 * pushId, stores it, and then calls fetchTid in the same thread. fetchTid posts again to obtain a
 * TID, stores it and initializes TYRZDataAgent with it. Both helpers block on the network, so they
 * must be called off the main thread; getPushId then supplies the stored pushId to CmccAdLoader.
 */
package com.lordavia.adcmcc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.cmic.data.sdk.log.IRzLogger;
import com.cmic.data.sdk.log.TYRZDataAgent;
import com.cmic.promopush.OnPromoDialogCallBack;
import com.cmic.promopush.PromoPush;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import ads.AdPlatform;
import ads.BannerAd;
import ads.FeedAd;
import ads.InterstitialAd;
import ads.NativeAd;
import ads.RewardAd;
import ads.SplashAd;
import ads.VideoAd;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CmccAds extends AdPlatform {
    public PromoPush promoPush;

    public CmccAds() {
        this.setPlatformName("cmcc");
    }

    /**
     * A missing key yields the default "null", which is mapped to an empty string, so callers
     * never get null from here.
     */
    public static String getPushId(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("CMCCAD", 0);
        String pushId = sharedPreferences.getString("pushId", "null");
        return pushId.equals("null") ? "" : pushId;
    }

    public static void reportPushId(Activity activity, String msisdn, String appId, String appKey, String channel, String channelName) {
        // 获取注册手机号 类型：String
        if (msisdn != null && msisdn.length() == 11) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("CMCCAD", 0);
            if (!sharedPreferences.getString("pushId", "").isEmpty()) {
                long timeStamp = System.currentTimeMillis();// 当前时间戳
                // Skips the request when a pushId is stored and updataTime is less than 86400000
                // ms (one day) old. When updataTime is absent, the default is the current time, so
                // the comparison holds and the method returns.
                if ((timeStamp - 86400000) < sharedPreferences.getLong("updataTime", timeStamp)) {
                    return;
                }
            }
            // 时间戳(yyyyMMddHHmmssSSS),当前请求时间
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
            // 获取加密秘钥
            String encryptKey = utils.CryptoUtils.digest(appKey);
            // 进行加密
            String msisdnAES = utils.CryptoUtils.encrypt(msisdn, encryptKey.substring(0, 16));
            // 用户授权号
            String authNum = utils.CryptoUtils.digest(msisdn);
            // 获取追踪码,类型：String
            final String traceId = generateTraceId();
            // 接口版本号
            String interfaceVersion = "3002.0";
            String jiekouVersion = "1";
            // The sign is a digest over these values joined in this exact order. timestamp and
            // traceId also go out as headers, and msisdnAES and authNum go in the body, so those
            // sent copies must be the same values used here.
            String data = appId + authNum + interfaceVersion + appKey + msisdnAES + timestamp + traceId + jiekouVersion;
            String sign = utils.CryptoUtils.digest(data);
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            JsonObject paramsJsonObject = new JsonObject();
            paramsJsonObject.addProperty("appid", appId);
            paramsJsonObject.addProperty("msisdn", msisdnAES);
            paramsJsonObject.addProperty("sign", sign);
            paramsJsonObject.addProperty("expandParams", "300");
            paramsJsonObject.addProperty("userAuth", "1");
            paramsJsonObject.addProperty("authNum", authNum);
            RequestBody body = RequestBody.create(String.valueOf(paramsJsonObject), mediaType);
            Request request = new Request.Builder()
                    .url("https://adproxy.example/ipproxy/v1/proxy/get_jzts_pushid")
                    .method("POST", body)
                    .addHeader("interfaceVersion", "2.0")
                    .addHeader("traceId", traceId)
                    .addHeader("timestamp", timestamp)
                    .build();
            // execute blocks until the response arrives; Android rejects such calls on the main
            // thread with NetworkOnMainThreadException.
            try {
                Response response = okHttpClient.newCall(request).execute();
                // The pushId sits four levels deep: root errCode 0, then data.code 0, then
                // data.data.resultCode 103000, then data.data.data.pushId. Any other value ends
                // quietly, and IO or JSON errors are only printed.
                JSONObject root = new JSONObject(response.body().string());
                int errCode = root.getInt("errCode");
                if (errCode == 0) {//请求成功

                    JSONObject rootdata = new JSONObject(root.getJSONObject("data").toString());
                    int code = rootdata.getInt("code");
                    if (code == 0) {//result结果为0

                        JSONObject result = new JSONObject(rootdata.getJSONObject("data").toString());
                        int resultCode = result.getInt("resultCode");
                        if (resultCode == 103000) {//resultCode状态码为:103000 表示请求正常
                            String pushId = result.getJSONObject("data").getString("pushId");
                            // apply writes asynchronously, but the in-memory value is visible at
                            // once to getPushId in the same process.
                            sharedPreferences.edit().putString("pushId", pushId).apply();
                            CmccAds.fetchTid(activity, msisdn, appId, appKey, channel, channelName);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Same request pattern as reportPushId, but for a TID. msisdnAES is encrypted only on API 26
     * (O) and above. Below that it stays null, so the signed string contains the text "null" in
     * its place.
     */
    public static void fetchTid(Activity activity, String msisdn, String appId, String appKey, String channel, String channelName) {
        String msisdnAES = null;
        SharedPreferences sharedPreferences = activity.getSharedPreferences("CMCCAD", 0);
        String tid = sharedPreferences.getString("TID", "null");

        // 时间戳(yyyyMMddHHmmssSSS)
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            msisdnAES = utils.CryptoUtils.encryptMsisdn(appKey, msisdn);
        }
        String timestamp = df.format(new Date());
        // 获取追踪码
        final String traceId = generateTraceId();
        // 接口版本号
        String interfaceVersion = "1.0";
        // Signed order for this endpoint: appId, traceId, timestamp, channel, msisdnAES, appKey,
        // interfaceVersion. interfaceVersion, traceId, timestamp and appId are also sent as
        // headers.
        String data = appId + traceId + timestamp + channel + msisdnAES + appKey + interfaceVersion;
        String sign = utils.CryptoUtils.digest(data);
        String debugWeb = utils.CryptoUtils.debugDigest(data);


        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().build();
        MediaType mediaType = MediaType.parse("application/json");
        // 请求body
        JsonObject paramsJsonObject = new JsonObject();
        paramsJsonObject.addProperty("msisdn", msisdnAES);
        paramsJsonObject.addProperty("loginType", 1);
        paramsJsonObject.addProperty("channelType", "1");
        paramsJsonObject.addProperty("channel", channel);
        paramsJsonObject.addProperty("channelName", channelName);
        paramsJsonObject.addProperty("sign", sign);
        RequestBody body = RequestBody.create(String.valueOf(paramsJsonObject), mediaType);
        Request request = new Request.Builder()
                .url("https://adproxy.example/ipproxy/v1/proxy/getTID")
                .method("POST", body)
                .addHeader("interfaceVersion", interfaceVersion)
                .addHeader("traceId", traceId)
                .addHeader("timestamp", timestamp)
                .addHeader("appId", appId)
                .addHeader("province", "wb")
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // Same nesting as the pushId response; the value read is data.data.data.tid.
            JSONObject root = new JSONObject(response.body().string());
            int errCode = root.getInt("errCode");
            if (errCode == 0) {//请求成功

                JSONObject rootdata = new JSONObject(root.getJSONObject("data").toString());
                int code = rootdata.getInt("code");
                if (code == 0) {//result结果为0

                    JSONObject result = new JSONObject(rootdata.getJSONObject("data").toString());
                    int resultCode = result.getInt("resultCode");
                    if (resultCode == 103000) {//resultCode状态码为:103000 表示请求正常
                        String newTid = result.getJSONObject("data").getString("tid");
                        sharedPreferences.edit().putString("TID", newTid).apply();
                        // Each successful call re-initializes TYRZDataAgent with the new tid; the
                        // banner events in CmccAdLoader are reported through this agent.
                        TYRZDataAgent.init(activity, appId, newTid);

                        IRzLogger logger = new IRzLogger() {
                            public void e(String tag, String msg) {
                            }

                            public void e(String tag, Throwable throwable) {
                            }

                            public void d(String tag, String msg) {
                            }
                        };
                        TYRZDataAgent.setDebug(logger);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A fresh random UUID per request, used both in the traceId header and inside the signed data.
     */
    public static String generateTraceId() {
        return UUID.randomUUID().toString();

    }

    /**
     * Each factory method builds the ad with the context and appId, then sets the unit id; the
     * reward format is served by CmccPopupAd, and the full-screen format reuses
     * CmccInterstitialAd.
     */
    @Override
    public BannerAd createBannerAd(Context context, String appId, String adUnitId) {
        CmccBannerAd ad = new CmccBannerAd(context, appId);
        ad.setAdUnitId(adUnitId);
        return ad;
    }

    @Override
    public FeedAd createFeedAd(Context context, String appId, String adUnitId) {
        // Feed ads are not offered by this platform; callers get null.
        return null;
    }

    @Override
    public InterstitialAd createInterstitialAd(Activity context, String appId, String adUnitId) {
        CmccInterstitialAd ad = new CmccInterstitialAd(context, appId);
        ad.setAdUnitId(adUnitId);
        return ad;
    }

    @Override
    public SplashAd createSplashAd(Context context, String appId, String adUnitId) {
        CmccSplashAd ad = new CmccSplashAd(context, appId);
        ad.setAdUnitId(adUnitId);
        return ad;
    }

    @Override
    public VideoAd createVideoAd(Context context, String appId) {
        // Video ads are not offered either; callers get null.
        return null;
    }

    @Override
    public RewardAd createRewardAd(Context context, String appId, String adUnitId) {
        CmccPopupAd ad = new CmccPopupAd(context, appId);
        ad.setAdUnitId(adUnitId);
        return ad;
    }

    @Override
    public NativeAd createNativeAd(Activity context, String appId, String adUnitId) {
        CmccNativeAd ad = new CmccNativeAd(context, appId);
        ad.setAdUnitId(adUnitId);
        return ad;
    }

    @Override
    public InterstitialAd createFullScreenAd(Activity context, String appId, String adUnitId) {
        CmccInterstitialAd ad = new CmccInterstitialAd(context, appId);
        ad.setAdUnitId(adUnitId);
        return ad;
    }

    @Override
    public void init(Application context, String... keys) {

    }

    @Override
    public void showPopup(Activity context, String url) {
        if (this.promoPush != null)
            promoPush.popup(context, "", "", new OnPromoDialogCallBack() {
                @Override
                public void onImageClick(String code, String msg, String data) {
                    Intent intent = new Intent(context, AdWebActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }

                @Override
                public void onCancel(String code, String msg) {
                }
            });
    }

    @Override
    public void destroy() {
    }

}
