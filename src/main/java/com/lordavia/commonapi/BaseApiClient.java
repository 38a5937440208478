/*
 * Builds the networking stack shared by API clients: one OkHttp client whose interceptor stamps
 * every request with token, device, channel, version and language headers, and Retrofit services
 * that decode replies through a custom Gson converter. The constructor creates the HTTP client,
 * while createService creates the Gson instance, and the converters read it through getGson when
 * Retrofit asks for them. So createService must run before any call is made. On each response the
 * converter reads a JSON envelope and decodes its inner data object. It turns specific server
 * codes into token exceptions, a missing data key into an error built from errMsg, and malformed
 * JSON into IOException.
 */
package com.lordavia.commonapi;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.lordavia.commonapi.entiy.ResponseResult;

import logging.AppLogger;
import preference.PreferenceHelper;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public abstract class BaseApiClient {
    /**
     * Shared by every service this instance creates, so all of them use the same interceptor and
     * timeout.
     */
    public final OkHttpClient httpClient;
    /**
     * Null until createService runs, and replaced with a fresh instance on each createService
     * call.
     */
    public Gson gson;

    public BaseApiClient(Context appContext) {

        // Only the read timeout is set; connect and write timeouts keep OkHttp's defaults.
        httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor(appContext))
                .build();
    }

    public Object createService(String endpoint, Class<?> serviceClass) {

        gson = new Gson();
        Converter.Factory factory = new Converter.Factory() {

            @Override
            public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                TypeAdapter<?> adapter = getGson(BaseApiClient.this).getAdapter(TypeToken.get(type));
                return new JsonRequestBodyConverter<>(getGson(BaseApiClient.this), adapter);
            }

            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                TypeAdapter<?> adapter = getGson(BaseApiClient.this).getAdapter(TypeToken.get(type));
                return new JsonResponseBodyConverter<>(getGson(BaseApiClient.this), adapter);
            }
        };
        // Retrofit tries converter factories in order and the custom factory never declines, so
        // the scalars factory must come first to handle plain String and primitive types.
        return new Retrofit.Builder()
                .baseUrl(endpoint)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())//支持string类型返回
                .addConverterFactory(factory)//支持Json格式
                .build().create(serviceClass);
    }

    public static void log(String log) {
        AppLogger.log("LordaviaCommonApi",log);
    }

    /**
     * Forwards every message unconditionally, so debug messages are logged in all builds.
     */
    public static void logDebug(String log) {
        log(log);
    }


    /**
     * Returns whatever Gson the client holds at the time, which is null before createService has
     * run.
     */
    public static Gson getGson(BaseApiClient client) {
        return client.gson;
    }

    /**
     * 添加http Header
     */
    public static final class HeaderInterceptor implements Interceptor {
        public final Context context;

        public HeaderInterceptor(Context context) {
            this.context = context;
        }

        /**
         * Called for every request, so a changed app or user token applies from the next request
         * onward. A userid header is added only with a user token and a known user. Empty token
         * strings produce no Authorization or User-token header.
         */
        public Map buildHeaders() {

            Map<String, String> headers = new HashMap<>();
            String appToken = AppTokenManager.getInstance().getAppToken();
            String userToken = UserTokenLoader.getInstance().getToken();
            if (!TextUtils.isEmpty(appToken)) {
                headers.put("Authorization", appToken);
            }
            if (!TextUtils.isEmpty(userToken)) {
                headers.put("User-token", userToken);
                String uid = String.valueOf(NetworkManager.getInstance().getUser() == null ? "" : NetworkManager.getInstance().getUser().getId());
                if (!TextUtils.isEmpty(uid)) {
                    headers.put("userid", uid);
                }
            }
            // A stored IMEI takes priority for the oaid header; otherwise the stored OAID is used,
            // which may be null and is then dropped in intercept.
            String imei = PreferenceHelper.getInstance().getString("KEY_IMEI");
            if (!TextUtils.isEmpty(imei)) {
                headers.put("oaid", imei);
            } else {
                String oaid = PreferenceHelper.getInstance().getString("KEY_OAID");
                headers.put("oaid", oaid);
            }

            headers.put("channel", NetworkManager.getConfigProvider().getAppConfig().getChannel());
            headers.put("version", NetworkManager.getConfigProvider().getAppConfig().getVersion());//app版本

            // 只记录是否存在，不输出令牌内容
            logDebug("getHeader UserToken值=" + (TextUtils.isEmpty(userToken) ? "" : "***")
                    + ",appToken:" + (TextUtils.isEmpty(appToken) ? "" : "***"));

            // Produces values such as "zh-CN"; a locale without a country yields a trailing dash,
            // for example "en-".
            Locale locale = context.getResources().getConfiguration().locale;
            headers.put("language", locale.getLanguage() + "-" + locale.getCountry());
            headers.put("Accept", "application/json");
            return headers;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();

            // The header map is rebuilt per request. addHeader appends, so a header already on the
            // request with the same name keeps its value alongside the new one.
            Map headers = buildHeaders();
            Iterator iterator = headers.keySet().iterator();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = (String) headers.get(key);
                // OkHttp rejects null header values, so absent entries such as a missing OAID or
                // channel are skipped here.
                if (value != null) {
                    builder.addHeader(key, value);
                }
            }

            try {
                // Measures until response headers arrive, not until the body is read; for example
                // 1500000 ns is logged as 1.5 ms.
                long startNs = System.nanoTime();
                Request request = builder.build();
                Response response = chain.proceed(request);
                long tookNs = System.nanoTime() - startNs;
                double ms = tookNs / 1000000.0;
                logDebug("req :" + request.url() + ",time:" + ms);
                return response;
            } catch (IOException e) {
                // The exception is logged and rethrown unchanged, so Retrofit still reports the
                // failure to the subscriber.
                AppLogger.logError("LordaviaCommonApi", "intercept error.", e);
                throw e;
            }
        }
    }

    /**
     * Turns a value into a JSON request body through the same Gson adapter used for responses.
     */
    public static class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        public static final Charset UTF_8 = StandardCharsets.UTF_8;

        public final Gson gson;
        public final TypeAdapter<T> adapter;

        public JsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            // Writes in UTF-8 to match the charset declared in MEDIA_TYPE.
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing flushes the bytes held by OutputStreamWriter into the buffer; reading the
            // buffer before this would give a truncated body.
            jsonWriter.close();
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }

    /**
     * 转化服务器返回的错误信息
     */
    public static class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

        public final Gson gson;
        public final TypeAdapter<T> adapter;

        public JsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody body) throws IOException {
            return parseBody(body);
        }

        /**
         * Expects an envelope such as {"data":{"code":0,"data":{...}}}. The inner object, not the
         * outer one, is passed to the adapter. The whole body is read into memory first.
         */
        public T parseBody(ResponseBody body) throws IOException {
            String json = body.string();
            logDebug("convert convert:" + json);
            try {
                JSONObject envelope = new JSONObject(json);
                if (envelope.has("data")) {
                    JSONObject result = envelope.getJSONObject("data");
                    // A missing or non-numeric code throws JSONException, which ends up as an
                    // IOException below.
                    int code = result.getInt("code");

                    // Codes 3333 and 2222 mean an invalid app token, and 55555 a user-token
                    // problem. They are raised before any decoding, and the finally block still
                    // closes the body.
                    if (code == 3333 || code == 2222) {
                        throw new ResponseResult.InvalidAppTokenException();
                    }
                    if(code == 55555)
                        throw new ResponseResult.UserTokenException();

                    //data缺失或为空时，移除data字段
                    if (!result.has("data") || TextUtils.isEmpty(result.getString("data"))) {
                        result.put("data", null);
                    }

                    if (TextUtils.isEmpty(result.toString())) {
                        return null;
                    } else {
                        // Re-serialises the inner object and lets the Gson adapter decode it as
                        // the method's declared ResponseResult type.
                        return adapter.fromJson(result.toString());
                    }
                } else {
                    // Without a data key the envelope must carry errMsg; if that is missing too,
                    // getString throws JSONException and the caller gets an IOException instead.
                    String errMsg = envelope.getString("errMsg");
                    throw new ResponseResult.InnerRequestException(errMsg);
                }
            } catch (JSONException e) {
                // Wraps parse errors as IOException, the only checked exception convert may throw,
                // so they arrive through the Observable's onError.
                throw new IOException(e);
            } finally {
                // Runs on success, on the token exceptions and on parse errors alike, so the
                // response connection is always released.
                body.close();
            }
        }
    }

}
