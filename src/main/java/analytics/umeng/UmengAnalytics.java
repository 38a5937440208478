/*
 * Sends analytics events to the Umeng SDK. preInit registers with the SDK and calls init only if
 * the user-consent flag is stored. init runs once per object: it stores the Application context
 * that every event call passes to MobclickAgent, configures and starts the SDK, and reports the
 * channel and device once per app version. Half a second later it sends an init event. The event
 * methods turn their arguments into a map for onEventObject.
 */
package analytics.umeng;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import analytics.base.BaseAnalytics;

import com.lordavia.analyze.AccountType;
import com.lordavia.userdatacollection.core.impl.SharedPrefsStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class UmengAnalytics extends BaseAnalytics {
    public boolean initialized = false;
    public Context context;

    /**
     * The channel name comes from the config, so setConfig must run first. Without stored consent
     * only the SDK pre-initialization happens, and init has to be called separately later.
     */
    public void preInit(Application application, String key) {
        String channelName = getConfigName();
        UMConfigure.preInit(application, key, channelName);

        if (hasUserAgreed(application)) {
            init(application, channelName, key);
        }
    }

    /**
     * Each attribute array is read as key at index 0 and value at index 1, so each needs at least
     * two entries. A repeated key keeps its last value, and no attributes sends an empty map.
     * Relies on the context set by init.
     */
    @Override
    public void onEvent(String eventId, String[]... attributes) {
        Map<String, Object> mapAttr = new HashMap<>();
        for (String[] attr : attributes) {
            mapAttr.put(attr[0], attr[1]);
        }
        MobclickAgent.onEventObject(context, eventId, mapAttr);
    }

    @Override
    public void onProfileSignOff(AccountType type) {
        MobclickAgent.onProfileSignOff();
    }

    @Override
    public void onEventValue(String eventId, String key, float value) {
        Map<String, Object> mapAttr = new HashMap<>();
        mapAttr.put(key, value);
        MobclickAgent.onEventObject(context, eventId, mapAttr);
    }

    @Override
    public void onProfileSignIn(AccountType type, String accountId) {
        // The account type's toString is passed to MobclickAgent as the provider name.
        MobclickAgent.onProfileSignIn(type.toString(), accountId);
    }

    @Override
    public void onEventMap(String eventId, String key, String value) {
        Map<String, Object> mapAttr = new HashMap<>();
        mapAttr.put(key, value);
        MobclickAgent.onEventObject(context, eventId, mapAttr);
    }

    /**
     * A second call returns at once because initialized is set first. channelId is only reported
     * as the apk channel; the SDK itself starts with the config name.
     */
    public void init(Application application, String channelId, String key) {
        if (initialized) {
            return;
        }
        initialized = true;
        this.context = application;

        String channelName = getConfigName();
        // set config before init

        UMConfigure.setLogEnabled(isLogEnabled());
        // Consent is submitted as granted here; preInit reaches init only once the stored
        // agreement flag is true.
        UMConfigure.submitPolicyGrantResult(application, true);

        UMConfigure.init(application, key, channelName, UMConfigure.DEVICE_TYPE_PHONE, "");

        UMConfigure.getTestDeviceInfo(this.context);

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        reportChannel(channelId, channelName);
        reportDeviceOs();

        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one, such as the main thread. The init event fires 500 ms later.
        new Handler().postDelayed(this::reportInitEvent, 500);
    }

    public final void reportInitEvent(){
        onEventMap("statistics", "sdk", "UM_SDK_Init");
    }

    /**
     * Reads the agreement flag from the shared store named udc_default_prefers; a missing flag
     * counts as not agreed.
     */
    public final boolean hasUserAgreed(Application application) {
        SharedPrefsStore userDataStore = new SharedPrefsStore(application, "udc_default_prefers");
        return userDataStore.getBoolean("udc_user_has_agreed", false);
    }

    /**
     * Reports once per app version. With version 12 the flag key is is_event_apk_channel12, so the
     * event goes out on the first init after an update and is skipped after that. The flag is
     * written with apply, which saves asynchronously.
     */
    public final void reportChannel( String apkChannel, String analyzeChannel) {
        SharedPreferences preferences = context.getSharedPreferences("umeng_analyze_service", Context.MODE_PRIVATE);
        final String eventApkChannelKey = "is_event_apk_channel" + getVersion();
        boolean eventApkChannel = preferences.getBoolean(eventApkChannelKey, false);
        if (eventApkChannel) {
            return;
        }
        onEvent("channel", new String[]{"apkChannel", apkChannel}, new String[]{"analyzeChannel", analyzeChannel});
        preferences.edit().putBoolean(eventApkChannelKey, true).apply();
    }

    /**
     * Uses the same once-per-version guard as reportChannel, under is_event_os plus the version,
     * and sends the device model and the brand from getOsBrand.
     */
    public final void reportDeviceOs(){
        SharedPreferences preferences = context.getSharedPreferences("umeng_analyze_service", Context.MODE_PRIVATE);
        final String eventOsKey = "is_event_os" + getVersion();
        boolean eventOs = preferences.getBoolean(eventOsKey, false);
        if (eventOs) {
            return;
        }

        String model = Build.MODEL;
        String osBrand = getOsBrand();
        onEvent("device_os",new String[]{"model",model}, new String[]{"os",osBrand});

        preferences.edit().putBoolean(eventOsKey, true).apply();
    }


    public interface OaidCallback {
        void onGetOaid(String oaid);
    }

    //com.huawei.system.BuildEx.getOsBrand()
    public static String getOsBrand() {
        String brand = "android";
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method osBrand = buildExClass.getMethod("getOsBrand");

            ClassLoader loader = buildExClass.getClassLoader();
            // The brand is read only when BuildEx loads through a class loader whose parent is
            // null. Any failure, including a missing class or a null result, leaves the value
            // "android".
            if (loader != null && loader.getParent() == null) {
                brand = osBrand.invoke(buildExClass).toString();
            }

        } catch (Throwable ignored) {

        }
        return brand;
    }

    /**
     * Forwards the OAID the SDK reports to the callback; a null callback drops it.
     */
    public static void fetchOaid(Context context, OaidCallback callback) {
        UMConfigure.getOaid(context, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                if (callback != null) {
                    callback.onGetOaid(oaid);
                }
            }
        });
    }
}
