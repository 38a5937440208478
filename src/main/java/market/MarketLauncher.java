package market;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import channel.ChannelInfo;

import java.util.List;

public class MarketLauncher {

    public static MarketLauncher instance;
    /**
     * Store page of the paid edition, opened when openProVersion gets no package name.
     */
    public static final String PRO_PACKAGE = "com.lordavia.distancemeter.pro";
    /**
     * Numeric store code chosen by detectChannel. 1 means Google Play and stays until a non-empty
     * channel name is detected; the is* checks and the openStore switch read it.
     */
    public int storeId = 1;
    /**
     * The channel name last given to init(String); init() detects again with it.
     */
    public String channelName = "";
    public boolean free = false;
    public ChannelInfo channelInfo = new ChannelInfo();

    /**
     * Creates the shared instance lazily without running detection, so call the static init first
     * or storeId keeps its default of 1.
     */
    public static MarketLauncher getInstance() {
        if (instance == null) {
            instance = new MarketLauncher();
        }
        return instance;
    }

    /**
     * Creates the singleton if needed, remembers the name for the no-argument init, and runs
     * detection on it.
     */
    public static void init(String channelName) {
        if( instance == null) {
            instance = new MarketLauncher();
        }
        instance.channelName = channelName;
        instance.detectChannel(channelName);
    }

    /**
     * Makes sure detection has run on this instance with the channel name the app gave, so a
     * class that loads before any screen (AdBaseActivity) sees the same store flags.
     */
    public void init() {
        detectChannel(channelName);
    }

    /**
     * True once detection has named a channel. An empty channel name names none, and the
     * Google Play defaults stay.
     */
    public boolean checkMarket() {
        return !TextUtils.isEmpty(getChannel());
    }

    /**
     * The close countdown on banner ads is for the domestic stores; Google Play builds show the
     * banner without it.
     */
    public boolean isCountdownEnabled() {
        return !isGooglePlay();
    }

    /**
     * Matches substrings in a fixed order and the first hit wins, so order matters: "google" is
     * tested before "mi", and "cn" before "honor". The region starts as china and only some
     * branches change it. For example, "huawei_intl_free" gives storeId 7, channel huawei, region
     * oversea and free true, while "oppo_intl" keeps storeId 3 but moves the region to oversea. An
     * empty name leaves storeId, region and channel as they were.
     */
    public void detectChannel(String channel) {
        if(!TextUtils.isEmpty(channel)) {
            channelInfo.setRegion("china");

            if(channel.contains("google")) {
                if(channel.contains("intl")){
                    storeId = 8;
                }else {
                    storeId = 1;
                }

                channelInfo.setChannel("googleplay");
                channelInfo.setRegion("oversea");

            } else if(channel.contains("mi")) {
                storeId = 2;
                channelInfo.setChannel("mi");

            } else if(channel.contains("oppo")) {
                storeId = 3;
                if (channel.contains("intl")) {
                    channelInfo.setRegion("oversea");
                }

                channelInfo.setChannel("oppo");

            } else if(channel.contains("qq") || channel.contains("tencent")) {
                storeId = 4;
                channelInfo.setChannel("tencent");

            } else if(channel.contains("huawei")) {
                storeId = 10;
                if(channel.contains("intl")) {
                    storeId = 7;
                    channelInfo.setRegion("oversea");
                }else if(channel.contains("gtd")){
                    storeId = 11;
                }
                channelInfo.setChannel("huawei");

            } else if (channel.contains("vivo")) {
                storeId = 5;
                channelInfo.setChannel("vivo");
            } else if (channel.contains("samsung")) {
                storeId = 9;
                channelInfo.setChannel("samsung");
                channelInfo.setRegion("oversea");
            } else if (channel.contains("alia")) {
                storeId = 12;
                channelInfo.setChannel("uc");
            } else if (channel.contains("m360")) {
                storeId = 13;
                channelInfo.setChannel("qihoo360");
            } else if (channel.contains("sogou")) {
                storeId = 14;
                channelInfo.setChannel("sogou");
            } else if (channel.contains("lenovo")) {
                storeId = 99;
                channelInfo.setChannel("lenovo");
            } else if (channel.contains("flyme")) {
                storeId = 15;
                channelInfo.setChannel("flyme");
            }else if (channel.contains("cn")) {
                // Tested before "honor", so a name containing both "cn" and "honor" lands here
                // with id 99 and channel other.
                storeId = 99;
                channelInfo.setChannel("other");
            } else if(channel.contains("honor")) {
                storeId = 16;
                channelInfo.setChannel("honor");
            }else{
                storeId = 6;
                channelInfo.setRegion("other");
                channelInfo.setChannel("other");
            }
        }
        // Set on every call, even for an empty name, from the suffix alone: "vivo_free" is free,
        // "free_vivo" is not.
        free = channel.endsWith("free");
    }

    public String getChannel(){
        return channelInfo.getChannel();
    }

    public final Intent buildViewIntent(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    public boolean isFree(){
        return free;
    }

    public boolean isGooglePlay(){
        // Ids 1 and 8 are the two Google Play variants detectChannel sets; 8 is for names that
        // also contain "intl".
        return storeId == 1 || storeId == 8;
    }

    public boolean isHuaweiIntl() {
        return storeId == 7;
    }

    public boolean isHuawei(){
        return storeId == 10;
    }

    public boolean isOverseas() {
        // detectChannel sets oversea for Google Play, Samsung, and intl Huawei and Oppo names.
        return channelInfo != null && "oversea".equals(channelInfo.getRegion());
    }

    public boolean isSamsung() {
        return storeId == 9;
    }

    public boolean isVivo(){
        return storeId == 5;
    }

    public boolean isXiaomi() {
        return storeId == 2;
    }

    public void openGooglePlay(Context context, String packageName) {
        if(!openUriInPackage(context, "market://details?id=" + packageName, "com.android.vending")) {
            openUri(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public void openGoogleDeveloper(Context context, String publisherName) {
        openUri(context, "https://play.google.com/store/apps/dev?id=" + publisherName);
    }

    public void openHonorStore(Context context, String packageName) {
        if (!openUriInPackage(context, "market://details?id=" + packageName, "com.hihonor.appmarket")) {
            openMarketDetail(context, packageName);
        }
    }

    public void openHuaweiStore(Context context, String packageName) {
        if (!openUriInPackage(context, "market://details?id=" + packageName, "com.huawei.appmarket")) {
            openMarketDetail(context, packageName);
        }
    }

    public void openStore(Context context, String packageName) {
        switch (storeId) {
            case 1:
                openGooglePlay(context, packageName); break;
            case 2:
                openXiaomiStore(context, packageName); break;
            case 4:
                openTencentStore(context, packageName); break;
            case 7:
            case 10:
            case 11:
                openHuaweiStore(context, packageName); break;
            case 9:
                openSamsungStore(context, packageName); break;
            case 12:
                openWandoujiaStore(context, packageName); break;
            case 16:
                openHonorStore(context, packageName);
                break;
            default:
                openMarketDetail(context, packageName);
        }
    }

    /**
     * Opens the store page of the paid edition; an empty name means PRO_PACKAGE.
     */
    public void openProVersion(Context context, String packageName) {
        openStore(context, TextUtils.isEmpty(packageName) ? PRO_PACKAGE : packageName);
    }

    public void openDeveloperStore(Context context, String publisherName) {
        switch (storeId) {
            case 1:
                openGoogleDeveloper(context, publisherName); break;
            case 2:
                openXiaomiStore(context, publisherName); break;
            case 4:
                openTencentStore(context, publisherName); break;
            default:
                openMarketSearch(context, publisherName);
        }
    }

    public void openMarketDetail(Context context, String packageName) {
        openUri(context, "market://details?id=" + packageName);
    }

    public void openMarketSearch(Context context,String publisherName) {
        openUri(context, "market://search?q=pub:" + publisherName);
    }

    public void openTencentStore(Context context,String packageName) {
        if(!openUriInPackage(context, "market://details?id=" + packageName,"com.tencent.android.qqdownloader")) {
            openUri(context, "http://sj.qq.com/myapp/detail.htm?apkName=" + packageName);
        }
    }

    public void openSamsungStore(Context context,String packageName) {
        if(!openUri(context, "samsungapps://ProductDetail/" + packageName)) {
            Intent intent = buildViewIntent("http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void openWandoujiaStore(Context context,String packageName) {
        if(!openUriInPackage(context, "market://details?id=" + packageName, "com.wandoujia.phoenix2")) {
            openMarketDetail(context, packageName);
        }
    }

    public void openXiaomiStore(Context context, String packageName) {
        if(!openUriInPackage(context, "market://details?id=" + packageName, "com.xiaomi.market")) {
            openUri(context, "http://app.mi.com/details?id=" + packageName);
        }
    }

    public final boolean openUri(Context context, String uri) {
        return openUriInPackage(context, uri, null);
    }

    /**
     * Returns true only when startActivity ran without throwing. With a non-empty packageName it
     * first returns false, starting nothing, unless that package has an activity for the VIEW
     * intent, so callers can fall back to another link.
     */
    public final boolean openUriInPackage(Context context, String uri, String packageName) {
        boolean result = false;
        Intent intent = buildViewIntent(uri);

        if (!TextUtils.isEmpty(packageName)) {
            // check if there's a store with package name
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            boolean storeExists = false;
            for (ResolveInfo info : list) {
                if (info.activityInfo.packageName.equals(packageName)) {
                    storeExists = true;
                    break;
                }
            }
            // Setting the package limits resolution to that store's activities.
            if(storeExists) {
                intent.setPackage(packageName);
            }else {
                return false;
            }
        }

        // Any exception, such as no activity for the URI, is printed and yields false.
        try {
            context.startActivity(intent);
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
