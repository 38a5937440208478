/*
 * Holds the process-wide networking state in one lazily created singleton. init stores the
 * Application and config, and creates the Handler and the image censor. setServices then supplies
 * the API repository and user session manager, which the static getters hand out. Until init runs,
 * config is null, so the key getters and setDebugMode throw. Until setServices runs, getApiService
 * and getUserManager return null.
 */
package com.lordavia.commonapi;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.lordavia.commonapi.entiy.CommonAPIConfig;
import com.lordavia.commonapi.entiy.User2;

import market.MarketLauncher;

import urls.BaseUrlRegistry;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkManager {
    public static Handler mainHandler;
    /**
     * Four worker threads are created with the class and shared by every user of NetworkManager.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(4);

    public static NetworkManager instance;
    public boolean debugMode = false;
    public CommonAPIConfig config;
    public Application application;
    public ApiRepository apiService;
    public ToutiaoImageCensor imageCensor;
    public UserSessionManager userManager;

    public static synchronized ApiRepository getApiService() {
        return getInstance().apiService;
    }

    public String getAppKey() {
        return this.config.getAppKey();
    }

    public String getSecretKey() {
        return this.config.getSecretKey();
    }

    public Context getContext() {
        return this.application;
    }

    public static  synchronized NetworkManager getInstance() {
        // The method is synchronized, so two threads arriving at first use cannot create two
        // instances.
        if (instance == null) {
            instance = new NetworkManager();
        }

        return instance;
    }

    public static  synchronized ToutiaoImageCensor getImageCensor() {
        return getInstance().imageCensor;
    }

    public static synchronized UserSessionManager getUserManager() {
        return getInstance().userManager;
    }

    public NetworkManager init(Application application, CommonAPIConfig config) {
        this.application = application;
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one; post then delivers work to that thread.
        mainHandler = new Handler();
        this.config = config;
        this.imageCensor = new ToutiaoImageCensor();
        return this;
    }

    public CommonAPIConfig getConfig() {
        return config;
    }

    /**
     * The app's API config: its package as the app key, the market channel ("" when none) and the
     * installed version.
     */
    public static CommonAPIConfig appConfig(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, this empty PackageInfo gives versionCode 0 and a null
            // versionName.
            info = new PackageInfo();
        }
        String channel = MarketLauncher.getInstance().getChannel();
        return new CommonAPIConfig(context.getPackageName(), "", channel == null ? "" : channel,
                info.versionCode, info.versionName);
    }

    /**
     * The signed-in user, or null when nobody is signed in or the services are not set yet.
     */
    public User2 getUser() {
        return userManager == null ? null : userManager.getCurrentUser();
    }

    /**
     * The header interceptor reads the app's channel and version through getAppConfig().
     */
    public static NetworkManager getConfigProvider() {
        return getInstance();
    }

    public CommonAPIConfig getAppConfig() {
        return config;
    }

    public NetworkManager setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        // Each key of the config's base BOS URL map is registered with BaseUrlRegistry. The flag
        // value is not passed on, so every call registers the keys again, whatever debugMode is.
        Iterator keys = this.config.getAppBaseBosUrlMap().keySet().iterator();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            BaseUrlRegistry.register(key);
        }

        return this;
    }

    public boolean isDebugMode() {
        return this.debugMode;
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public synchronized NetworkManager setServices(ApiRepository apiService, UserSessionManager userManager) {
        // This must run after init and before any caller of getApiService or getUserManager. Both
        // fields are replaced together in one call.
        this.apiService = apiService;
        this.userManager = userManager;
        return this;
    }
}
