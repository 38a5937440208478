/*
 * Sets up the app's process-wide state when the process starts. It opens the local SQLite database
 * into static fields, then initializes preferences, the market channel, ads, the server client and
 * session, request headers, the update checker, Umeng analytics, the VIP helpers, the distance
 * SDK, the UI kit pages, and the pay and login modes. MarketLauncher is initialized before the
 * calls that read its channel. Static getters give other code the application context, DAO session
 * and shared thread pool, and reportEvent sends events to analytics except on Google Play builds.
 */
package com.lordavia.common;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import analytics.base.AnalyticsProxy;
import analytics.base.IdentifiedChannelConfig;
import analytics.umeng.UmengAnalytics;
import app.distancemeter.api.DistanceSdk;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.DefaultAdListener;
import com.lordavia.camerarange.db.xddistance.DaoMaster;
import com.lordavia.camerarange.db.xddistance.DaoSession;
import com.lordavia.camerarange.R;
import com.lordavia.commonapi.ApiClient;
import com.lordavia.commonapi.ApiRepository;
import com.lordavia.commonapi.AppSessionManager;
import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonui.UIKitConfig;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.PayMode;
import com.lordavia.core.AdBaseApplication;
import app.pay.PayRequestHelper;
import huawei.services.HuaweiIapPayment;
import loginservice.AliLoginService;
import loginservice.LoginManager;
import loginservice.QqLoginService;
import loginservice.WeChatLoginService;
import market.MarketLauncher;
import network.RequestManager;
import util.PrefUtil;
import tracking.EventReporter;
import update.UpdateManager;
import vip.VipChecker;
import vip.VipHeaderProvider;
import vip.VipHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApp extends AdBaseApplication implements EventReporter {
    /**
     * A shared pool of four worker threads, created when the class loads and handed out through
     * getThreadPool.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(4);
    public static int initCount = 1;
    /**
     * Assigned at the start of onCreate, so getContext returns null before the application has
     * been created.
     */
    public static Application application = null;
    /**
     * initDatabase fills this field, daoMaster and daoSession in that order, each built from the
     * previous one.
     */
    public static SQLiteDatabase database = null;
    public static DaoMaster daoMaster = null;
    public static DaoSession daoSession = null;
    /**
     * Starts true and only markSdkInitialized sets it to false; isSdkInitPending reads it.
     */
    public boolean sdkInitPending = true;

    /**
     * Constant false; BaseActivity.onResume uses it in its first-resume check.
     */
    public static boolean isTestMode() {
        return false;
    }

    public static Context getContext() {
        return MyApp.application;
    }

    public static boolean isAdEnabledBuild() {
        return true;
    }


    /**
     * Constant false, so onCreate always configures the UI kit through its else branch.
     */
    public static boolean isVipVivoVariant() {
        boolean _vip = false;
        return _vip;
    }

    /**
     * Reads through PrefUtil, which is only usable after PrefUtil.init has run in onCreate.
     */
    public static boolean isPrivacyAccepted() {
        return PrefUtil.getBoolean("");
    }

    public static DaoSession getDaoSession() {
        return MyApp.daoSession;
    }


    public static ExecutorService getThreadPool() {
        return MyApp.threadPool;
    }

    /**
     * Constant false, so BaseActivity treats every user as non-VIP when it builds the ad menu.
     */
    public static boolean isVipUser() {
        return false;
    }

    @Override
    public void reportEvent(String eventId, String[]... params) {
        // Google Play builds drop events here. Other builds pass them to AnalyticsProxy, whose
        // delegate onCreate sets to the Umeng instance.
        if (MarketLauncher.getInstance().isGooglePlay()) return;
        AnalyticsProxy.getInstance().onEvent(eventId, params);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getContext works for the init calls that follow.
        MyApp.application = this;
        this.initDatabase();
        PrefUtil.init(this);
        // Must run before AdManager.init and the analytics config, because both read
        // MarketLauncher's channel.
        MarketLauncher.init("");

        AdManager.init(this, "config.json", MarketLauncher.getInstance().getChannel(), new DefaultAdListener());

        // The app's server client; its base URL is the api_base_url setting (this machine by default).
        ApiClient apiClient = new ApiClient(this, getString(R.string.api_base_url)) {
        };
        // The repository and the session manager share one ApiClient, so both talk to the same
        // base URL.
        NetworkManager.getInstance().init(this, NetworkManager.appConfig(this))
                .setServices(new ApiRepository(apiClient) {
                }, new AppSessionManager(apiClient));

        // Every request made through RequestManager takes its headers from VipHeaderProvider.
        RequestManager.getInstance().setHeaderProvider(new VipHeaderProvider(this));

        registerUpdateChecker();

        // Analytics go to Umeng, which starts only once the user agreed to the consent notice
        UmengAnalytics umengAnalytics = new UmengAnalytics();
        // This config's buildName returns the market channel; the same 133 is then passed to
        // setVersion.
        umengAnalytics.setConfig(new IdentifiedChannelConfig(this, "", 133) {
            @Override
            public String buildName() {
                return MarketLauncher.getInstance().getChannel();
            }
        });
        umengAnalytics.setVersion(133);
        umengAnalytics.preInit(this, "");
        // From here on, reportEvent calls reach the Umeng instance.
        AnalyticsProxy.getInstance().setDelegate(umengAnalytics);

        VipHelper.init(this);
        VipChecker.check(this);
        // BaseActivity later calls DistanceSdk.getScoreManager for VIP and login checks, so the
        // SDK is initialized here at startup.
        DistanceSdk.init(this);
        // Both branches set the same style and app id and differ only in the page paths.
        if (isVipVivoVariant()) {
            UIKitConfig.getInstance().setVipUrl(" https://vip.example/h5/#/pages/vipvivo/vip").setGuideUrl("https://vip.example/h5#/pages/vipvivo/guide").setAgreementUrl("https://vip.example/h5#/pages/vipvivo/vip_subscription_agreement").setVipStyle(UIKitConfig.VIPStyle.STYLE_COMPARISON_TWO_ROW).setAppId("");
        } else {
            UIKitConfig.getInstance().setVipUrl("https://vip.example/h5/#/pages/vip/vip").setGuideUrl("https://vip.example/h5#/pages/vip/guide").setAgreementUrl("https://vip.example/h5#/pages/vip/vip_subscription_agreement").setVipStyle(UIKitConfig.VIPStyle.STYLE_COMPARISON_TWO_ROW).setAppId("");

        }

        initUIKit();

        // Pay and third-party login modes: orders are placed through the app's server, paid with
        // Huawei IAP; the region goes to the server as the order environment.
        int environment = MarketLauncher.getInstance().isHuaweiIntl() ? LoginMode.ORDER_SOURCE_INTL : LoginMode.ORDER_SOURCE_CN;
        // PayManager is initialized before addPayMode registers the Huawei IAP mode.
        PayManager.getInstance().init(this);
        PayManager.getInstance().addPayMode(new PayMode.PayModeBuilder().setService(new HuaweiIapPayment(this, false))
                .setRequester(PayRequestHelper.createPayRequestCallback()).setEnvironment(environment).build());
        LoginManager.getInstance().init(this);
        // The WeChat, QQ and Alipay modes are registered in one chain, each with its app id read
        // from string resources.
        LoginManager.getInstance()
                .addLoginMode(LoginMode.build(new WeChatLoginService(this, getString(com.lordavia.camerarange.R.string.wechat_app_id))).setOrderENV(environment).create())
                .addLoginMode(LoginMode.build(new QqLoginService(this, getString(com.lordavia.camerarange.R.string.qq_app_id))).setOrderENV(environment).create())
                .addLoginMode(LoginMode.build(new AliLoginService(this, getString(com.lordavia.camerarange.R.string.alipay_app_id))).setOrderENV(environment).create());
    }

    /**
     * No code in this class calls this method.
     */
    public void markSdkInitialized() {
        this.sdkInitPending = false;
    }

    public final void registerUpdateChecker() {
        // Unlike the analytics config, this buildName returns a fixed string instead of the market
        // channel.
        IdentifiedChannelConfig channelConfig = new IdentifiedChannelConfig(this, "", 133) {
            @Override
            public String buildName() {
                return "";
            }
        };

        UpdateManager.getInstance().register(this, channelConfig);
    }

    public final void initUIKit() {
        UIKitConfig.getInstance().setChannel("");
    }

    public final void initDatabase() {
        // Opens or creates "distance_db" and gets it as writable on the calling thread, which is
        // the main thread during onCreate.
        MyApp.database = (new DaoMaster.DevOpenHelper(this, "distance_db", null)).getWritableDatabase();
        MyApp.daoMaster = new DaoMaster(MyApp.database);
        // getDaoSession hands out this session.
        MyApp.daoSession = MyApp.daoMaster.newSession();
    }

    public boolean isSdkInitPending() {
        return sdkInitPending;
    }
}
