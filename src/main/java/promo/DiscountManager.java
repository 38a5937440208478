/*
 * Decides when to show a discount dialog, a countdown bar, a version-update dialog and startup
 * popups, using a Discount and a Config cached as files under the "config" storage directory and
 * refreshed through ConfigAPi. fetchConfig is the startup entry: it reloads or refetches the
 * config, then checkVersionUpdate either shows the update dialog or moves on to showEntryDiscount
 * and showStartupPopups. Discount paths choose between the cached discount, a fresh fetch in
 * fetchDiscount and a locally granted discount in showLocalDiscount. Every displayed discount goes
 * through showDiscountDialog, which throttles by stored show times and by whichever discount or
 * update dialog is open. Shared state is the static config and updateDialogShowing, plus the
 * instance fields discountsDialog, updateDialog and countDownTimer.
 */
package promo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.BindPhoneDialog;
import app.dialog.BuyVipTipDialog;
import app.dialog.CampaignDialog;
import app.dialog.LoginTipDialog;
import app.dialog.VipExpireDialog;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.ConfigAPi;
import com.lordavia.commonapi.entiy.Config;
import com.lordavia.commonapi.entiy.Discount;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.StorageUtils;
import com.lordavia.commonui.R;
import com.lordavia.commonui.UIKitConfig;
import com.lordavia.commonui.view.DiscountsDialog;
import com.lordavia.commonui.vip.act.BeComeVipActivity;

import logging.AppLogger;
import common.DiscountStats;
import preference.PreferenceHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

import dialog.CommonDialog;

import market.MarketLauncher;

import utils.TimeFormatter;

import share.DiscountShare;

import popup.PopupManager;

public class DiscountManager {
    /**
     * Set when the update dialog is shown and cleared in its dismiss listener; while it is true,
     * showDiscountDialog skips, so no discount dialog opens over the update prompt.
     */
    public static boolean updateDialogShowing;
    /**
     * Created lazily by getInstance, but the constructor is public, and each constructor call
     * overwrites the static config from disk.
     */
    public static DiscountManager instance;
    /**
     * One bar timer at a time: showCountDownBar cancels the previous timer through cancelCountDown
     * before it starts a new one.
     */
    public CountDownTimer countDownTimer;
    /**
     * Non-null while a dialog created by showDiscountDialog is alive and reset by its dismiss
     * listener; checkVersionUpdate and showDiscountDialog read it so dialogs do not stack.
     */
    public DiscountsDialog discountsDialog;
    /**
     * synchronized so that two first calls racing each other still create a single instance.
     */
    public static synchronized DiscountManager getInstance() {
        if (instance == null) {
            instance = new DiscountManager();
        }
        return instance;
    }
    /**
     * Static, so every instance shares it; the constructor, fetchConfig and setConfig write it,
     * and it stays null until a config has been cached, which canApplyCreditCard and
     * showStartupPopups check for.
     */
    public static Config config;
    public CommonDialog updateDialog;

    /**
     * Loads the config serialized at getConfigCachePath, so a config is available before any
     * network call finishes.
     */
    public DiscountManager() {
        config = (Config) StorageUtils.readObject(getConfigCachePath());
    }

    /**
     * The discount cache is a file named "discount" in the "config" storage directory;
     * fetchDiscount writes it, and showDiscountIfNeeded and showEntryDiscount read it.
     */
    public static String getDiscountCachePath() {
        File cacheFile = new File(StorageUtils.getStorageDir("config"), "discount");
        return cacheFile.getAbsolutePath();
    }

    public static Config getConfig() {
        return config;
    }

    /**
     * Sits next to the discount cache; fetchConfig writes it after each successful response.
     */
    public static String getConfigCachePath() {
        File cacheFile = new File(StorageUtils.getStorageDir("config"), "config");
        return cacheFile.getAbsolutePath();
    }


    /**
     * Each path ends in exactly one of: a show method, a fetch, or onSkip. On Google Play builds
     * no discount is shown and the callback gets onSkip.
     */
    public void showDiscountIfNeeded(FragmentActivity activity,String popId,final DiscountCallback callback) {
        if (MarketLauncher.getInstance().isGooglePlay()) {
            if (callback != null) callback.onSkip();
            return;
        }
        // VIP users whose expiry text contains "always" never see a discount from this method.
        if (NetworkManager.getUserManager().isVip() && NetworkManager.getUserManager().getCurrentUser().getExpired_at().contains("always")) {
            if (callback != null) callback.onSkip();
            return;
        }
        // Null until a discount has been cached; every null case below leads to a fetch.
        final Discount discount = (Discount) StorageUtils.readObject(getDiscountCachePath());
        final long currentTime = System.currentTimeMillis();
        // Logged-in users rely on the server's absolute expireDate; guests go through
        // showLocalDiscount, which grants a limited-time discount from launch and day counts.
        if (NetworkManager.getUserManager().isLoggedIn()) {
            // The remaining time becomes the dialog duration: with expireDate 10:30 and now 10:00,
            // the duration is 1,800,000 ms.
            if (discount != null && discount.getExpireDate() - currentTime > 0) {
                showDiscountDialog(activity,discount.getExpireDate() - currentTime, discount, callback, popId, false);
                return;
            }
            // The cache counts as stale after 60,000 ms on a channel containing "Alpha" and after
            // 10,800,000 ms otherwise; a discount fetched 4 hours ago exceeds 10,800,000 and is
            // fetched again.
            if (discount == null || currentTime - discount.getLastGetTime() > (NetworkManager.getInstance().getConfig().getChannel().contains("Alpha") ? 60 * 1000L : 3 * 3600 * 1000)) {//3小时
                fetchDiscount(activity,null, popId, callback,false);
                return;
            }
            //total_time 为 -1 时一直显示优惠
            if (discount.getEvent() != null && discount.getEvent().getTotal_time() == -1) {
                // The earlier branch ruled out a positive remainder, so the duration passed here
                // is zero or negative.
                showDiscountDialog(activity, discount.getExpireDate() - currentTime, discount, callback, popId, false);
                return;
            }
            // The discount has expired, was fetched recently and is not unlimited, so nothing is
            // shown.
            if (callback != null) callback.onSkip();
        } else {
            if (discount == null || currentTime - discount.getLastGetTime() > (NetworkManager.getInstance().getConfig().getChannel().contains("Alpha") ? 60 * 1000L : 3 * 3600 * 1000)) {//3小时
                fetchDiscount(activity,null, popId, callback,false);
            } else if(discount.isHasDiscounts()){
                showLocalDiscount(activity,null, discount, callback, popId, false);
            } else if (callback != null) callback.onSkip();
        }
    }

    /**
     * Entry-screen version of showDiscountIfNeeded that takes no callback, uses a fixed popId and
     * also fills parentView with a countdown bar. The logged-in branch does not return after
     * starting a fetch, so an unlimited cached discount still gets its bar while the request is in
     * flight.
     */
    public void showEntryDiscount(final FragmentActivity activity,final ViewGroup parentView,boolean showCampaign) {
        if (NetworkManager.getUserManager().isVip() && NetworkManager.getUserManager().getCurrentUser().getExpired_at().contains("always")) return;

        final Discount discount = (Discount) StorageUtils.readObject(getDiscountCachePath());
        final long currentTime = System.currentTimeMillis();
        String popId = "ENTRY_ACTIVATE_APP";
        if (NetworkManager.getUserManager().isLoggedIn()) {
            if (discount != null && discount.getExpireDate() - currentTime > 0) {
                showDiscountDialog(activity,discount.getExpireDate() - currentTime, discount, null, popId, showCampaign);
                // The bar counts down the same remaining time the dialog received.
                showCountDownBar(activity, parentView,discount.getExpireDate() - currentTime, discount);
                return;
            }
            if (discount == null || currentTime - discount.getLastGetTime() > (NetworkManager.getInstance().getConfig().getChannel().contains("Alpha") ? 60 * 1000L : 3 * 3600 * 1000)) {//3小时
                fetchDiscount(activity, parentView, popId, null,showCampaign);
            }
            //total_time 为 -1 时一直显示优惠
            if(discount != null && discount.getEvent() != null && discount.getEvent().getTotal_time() == -1){
                // A countdown time of 0 is harmless here because showCountDownBar starts no timer
                // for total_time -1 events and shows the event text instead.
                showCountDownBar(activity, parentView, 0, discount);
            }
        } else {
            if (discount == null || currentTime - discount.getLastGetTime() > (NetworkManager.getInstance().getConfig().getChannel().contains("Alpha") ? 60 * 1000L : 3 * 3600 * 1000)) {//3小时
                fetchDiscount(activity, parentView, popId, null,showCampaign);
            } else if(discount.isHasDiscounts()) {
                showLocalDiscount(activity, parentView, discount, null, popId,showCampaign);
            }
        }
    }

    /**
     * Returns false until a config has been cached or fetched.
     */
    public boolean canApplyCreditCard(){
        return config != null && config.isApplyCreditCard();
    }

    /**
     * Gate of the startup chain: it returns at once if a discount or update dialog is already
     * showing, shows the update dialog when the server version is newer, and otherwise continues
     * to the entry discount and startup popups. With versionCode 12 and a server code of 13, the
     * dialog appears; with an equal or greater code, the discount chain runs.
     */
    public void checkVersionUpdate(final FragmentActivity activity,final ViewGroup parentView, final Config config, int versionCode,boolean showCampaign) {
        if (discountsDialog != null && discountsDialog.getDialog() != null && discountsDialog.getDialog().isShowing()) return;
        if(updateDialog!=null && updateDialog.isShowing()) return;
        // Precondition: config is non-null; only its version info is null-checked.
        if (config.getVerisonInfo() != null && versionCode < config.getVerisonInfo().getVersionCode()) {
            updateDialog = new CommonDialog(activity);
            updateDialog.setDialogListener(new CommonDialog.UpdateDialogListener() {
                @Override
                public void onCancel() {
                    updateDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    DiscountShare.openAppStore(activity);
                    // A forced update keeps the dialog open after the store opens; the dialog is
                    // also non-cancelable and ignores touches outside it.
                    if(!config.getVerisonInfo().isForces()) {
                        updateDialog.dismiss();
                    }
                }
            });
            // Clearing both the field and the flag lets showDiscountDialog run again and lets a
            // later checkVersionUpdate build a new dialog.
            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    updateDialog = null;
                    updateDialogShowing = false;
                }
            });
            updateDialog.setCloseVisible(false);
            updateDialog.setTitle(R.string.new_versiong_tip);

            // The message uses the forced or the normal string, formatted with the server's
            // version name.
            String message = activity.getResources().getString(config.getVerisonInfo().isForces() ? R.string.new_versiong_msg_forces : R.string.new_versiong_msg, config.getVerisonInfo().getVersion());
            updateDialog.setMessage(message);
            updateDialog.setButtonText(R.string.go_new_version);
            updateDialog.setCancelText(R.string.later_again);
            updateDialog.setCancelable(false);
            if(config.getVerisonInfo().isForces()){//强制更新
                updateDialog.setForceUpdate();
            }
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.show();
            updateDialogShowing = true;
        } else {
            // Reached only when no update is pending, so on this path the discounts and startup
            // popups do not compete with the update prompt.
            showEntryDiscount(activity,parentView,showCampaign);
            showStartupPopups(activity,showCampaign);
        }
    }

    /**
     * Fetches the discount for popId, caches it with a fresh lastGetTime, then makes the same
     * choices as showDiscountIfNeeded on the new data. When the activity is a BeComeVipActivity
     * and a callback is given, no request is made and the callback skips.
     */
    public final void fetchDiscount(final FragmentActivity activity,final ViewGroup parentView, final String popId, final DiscountCallback callback,boolean showCampaign) {
        if (activity instanceof BeComeVipActivity && callback != null) {
            callback.onSkip();
            return;
        }
        // All handling happens in onNext; any error ends in onSkip.
        new ConfigAPi(activity).getDiscount(popId).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                ResponseResult result = (ResponseResult) o;
                // A non-zero code skips both caching and display and falls through to onSkip
                // below.
                if (result.getCode() == 0) {
                    Discount discount = (Discount) result.getData();
                    // This stamp is what the callers' 60,000 ms and 10,800,000 ms staleness checks
                    // compare against, so this copy counts as fresh.
                    discount.setLastGetTime(System.currentTimeMillis());
                    StorageUtils.writeObject(discount, getDiscountCachePath());
                    long currentTime = System.currentTimeMillis();
                    if (NetworkManager.getUserManager().isLoggedIn()) {
                        //total_time 为 -1 时一直显示优惠
                        if (discount.getEvent() != null && discount.getEvent().getTotal_time() == -1) {
                            // An unlimited event is shown before the expiry check, even when
                            // expireDate has passed.
                            showDiscountDialog(activity,discount.getExpireDate() - currentTime, discount, callback, popId, showCampaign);
                            showCountDownBar(activity, parentView,discount.getExpireDate() - currentTime, discount);
                            return;
                        }
                        if (discount.getExpireDate() - currentTime > 0) {//显示优惠券，显示倒计时
                            showDiscountDialog(activity, discount.getExpireDate() - currentTime, discount, callback, popId, showCampaign);
                            showCountDownBar(activity, parentView,discount.getExpireDate() - currentTime, discount);
                            return;
                        }
                    } else {
                        if (discount.isHasDiscounts()) {
                            showLocalDiscount(activity, parentView,discount, callback, popId, showCampaign);
                            return;
                        }
                    }
                }
                // Reached for failed codes, expired logged-in discounts and guest responses
                // without discounts.
                if (callback != null) {
                    callback.onSkip();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) callback.onSkip();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Guest discount logic. It first reuses an expiry granted earlier and stored under
     * KEY_LOCAL_DISCOUNT_EXPIRE; if none is left, it grants a new one lasting activateDuration
     * (360,000 ms on Alpha, 1,800,000 ms otherwise) when the launch and day counts allow.
     */
    public final void showLocalDiscount(FragmentActivity activity,ViewGroup parentView,Discount discount,DiscountCallback callback,String popId,boolean showCampaign) {
        long expireDate = Long.valueOf(PreferenceHelper.getInstance().getLong("KEY_LOCAL_DISCOUNT_EXPIRE"));
        long currentTime = System.currentTimeMillis();
        // With a stored expiry of 10:30 and a current time of 10:10, the dialog and the bar both
        // get 1,200,000 ms.
        if (expireDate - currentTime > 0) {//显示上次抽到的优惠券
            showDiscountDialog(activity,expireDate - currentTime, discount, callback, popId, showCampaign);
            showCountDownBar(activity, parentView,expireDate - currentTime, discount);
            return;
        }
        // There is no return here, so control goes on to the grant checks; if this call showed a
        // dialog, it stored KEY_DISCOUNT_SHOW_TIME, and a second showDiscountDialog below then
        // fails the show-gap check and skips.
        if(discount != null && discount.getEvent() != null && discount.getEvent().getTotal_time() == -1){
            showDiscountDialog(activity, expireDate - currentTime, discount, callback, popId, showCampaign);
            showCountDownBar(activity, parentView,expireDate - currentTime, discount);
        }
        if (activity instanceof BeComeVipActivity && callback != null) {
            callback.onSkip();
            return;
        }
        //按启动天数决定是否发放本地优惠
        final long currentDayCount = PreferenceHelper.getInstance().getInt("KEY_CURRENT_DAY_COUNT");
        final long activateDuration = NetworkManager.getInstance().getConfig().getChannel().contains("Alpha") ? 6 * 60 * 1000L : 30 * 60 * 1000;
        // The first grant needs at least two launches and no earlier grant. A later grant needs
        // more than 2 days since the last one: a grant on day 5 allows the next from day 8. Each
        // grant stores a new expiry and the current day, so the reuse branch above serves it until
        // it runs out.
        if (DiscountStats.getInstance().getLaunchCount() >= 2 && currentDayCount == 0) {
            showDiscountDialog(activity, activateDuration, discount, callback, popId,showCampaign);
            PreferenceHelper.getInstance().putLong("KEY_LOCAL_DISCOUNT_EXPIRE", System.currentTimeMillis() + activateDuration);
            PreferenceHelper.getInstance().putInt("KEY_CURRENT_DAY_COUNT", DiscountStats.getInstance().getCurrentDayCount());
            showCountDownBar(activity, parentView,activateDuration, discount);
        } else if (currentDayCount > 0 && DiscountStats.getInstance().getCurrentDayCount() - currentDayCount > 2) {
            showDiscountDialog(activity, activateDuration, discount, callback, popId,showCampaign);
            PreferenceHelper.getInstance().putLong("KEY_LOCAL_DISCOUNT_EXPIRE", System.currentTimeMillis() + activateDuration);
            PreferenceHelper.getInstance().putInt("KEY_CURRENT_DAY_COUNT", DiscountStats.getInstance().getCurrentDayCount());
            showCountDownBar(activity, parentView,activateDuration, discount);
        }
    }

    /**
     * Final gate for every discount dialog. It skips through onSkip while a discount or update
     * dialog is up, within the show gap since KEY_DISCOUNT_SHOW_TIME, or before the event's
     * interval second; otherwise it shows the dialog, records both times and calls onShow.
     */
    public final void showDiscountDialog(FragmentActivity activity,long duration, Discount discount, DiscountCallback callback, String popId,boolean showCampaign) {
        // A destroyed activity returns before either onShow or onSkip is called.
        if (activity.isDestroyed()) return;
        if(discountsDialog!=null && discountsDialog.getDialog()!=null && discountsDialog.getDialog().isShowing()){
            if (callback != null) callback.onSkip();
            return;
        }
        if(updateDialog!=null && updateDialog.isShowing()){
            if (callback != null) callback.onSkip();
            return;
        }
        if (updateDialogShowing) {
            if (callback != null) callback.onSkip();
            return;
        }
        long currentTimeSecond = System.currentTimeMillis() / 1000;
        long gap = System.currentTimeMillis() - PreferenceHelper.getInstance().getLong("KEY_DISCOUNT_SHOW_TIME");
        // Minimum gap between two discount dialogs: 16,000 ms on Alpha, 14,400,000 ms otherwise; a
        // dialog last shown 3 hours ago gives a gap of 10,800,000 ms, which is less, so this call
        // skips.
        long discountShowGap = (NetworkManager.getInstance().getConfig().getChannel().contains("Alpha") ? 4 * 4000 : 4 * 3600 * 1000);
        if (gap < discountShowGap) {
            if (callback != null) callback.onSkip();
            return;
        }
        // Only events with a positive interval are throttled here. The stored value is a time in
        // seconds, and the default is the current second, so a missing key never blocks the
        // dialog. The discount must be non-null at this point; a discount without an event has
        // no interval.
        if (discount.getEvent() != null && discount.getEvent().getInterval() > 0 && currentTimeSecond < PreferenceHelper.getInstance().getLongOrDefault("KEY_DIALOG_DISCOUNTS_SHOW_TIME",currentTimeSecond)) {
            if (callback != null) callback.onSkip();
            return;
        }

        discountsDialog = new DiscountsDialog(activity, discount, duration, popId);
        // Clearing the field on dismiss lets the next showDiscountDialog or checkVersionUpdate
        // proceed.
        discountsDialog.setDismissListener(() -> clearDiscountsDialog());
        discountsDialog.show(activity.getSupportFragmentManager(), "DISCOUNT");
        // Stores now plus the interval as the next allowed second: at second 1,000,000 with an
        // interval of 3600 it stores 1,003,600, and earlier calls with a positive interval skip.
        PreferenceHelper.getInstance().putLong("KEY_DIALOG_DISCOUNTS_SHOW_TIME", currentTimeSecond + (discount.getEvent() == null ? 0 : discount.getEvent().getInterval()));
        if (callback != null) {
            callback.onShow();
        }
        // This timestamp feeds the gap check above on the next call.
        PreferenceHelper.getInstance().putLong("KEY_DISCOUNT_SHOW_TIME", System.currentTimeMillis());
    }

    public final void clearDiscountsDialog(){
        discountsDialog = null;
    }

    /**
     * Replaces parentView's contents with the countdown layout; a null parentView means no bar.
     * Timed discounts count down from countDownTime, refreshing the text every 100 ms and hiding
     * parentView at the end; total_time -1 events show the event text and start no timer.
     */
    public void showCountDownBar(final Context context,final ViewGroup parentView,long countDownTime, Discount discount) {
        if (parentView == null) return;
        if (parentView.getChildCount() > 0) parentView.removeAllViews();
        // Cancelling first stops an earlier timer's onFinish from hiding the new bar later.
        cancelCountDown();
        // Inflating with a root attaches the layout to parentView and returns parentView, so the
        // lookups below search inside it.
        View countDownView = View.inflate(context, R.layout.pop_count_down, parentView);
        final TextView tv_countdown = countDownView.findViewById(R.id.tv_countdown);

        // A null discount or a discount without an event is treated as timed and uses
        // countDownTime.
        if (discount == null || discount.getEvent() == null || discount.getEvent().getTotal_time() != -1) {
            countDownTimer = new CountDownTimer(countDownTime, 100) {
                public void onTick(long durationMillis) {
                    tv_countdown.setText(context.getString(R.string.countdown_tip, TimeFormatter.format(durationMillis)));
                }

                public void onFinish() {
                    parentView.setVisibility(View.GONE);
                    // Dropping the reference tells cancelCountDown that no timer is running.
                    countDownTimer = null;
                }
            }.start();
        } else {
            if(discount.getEvent().getEventContent()!=null){
                // The text joins the title, product name, original price and discount price;
                // without event content, the layout's own text remains.
                tv_countdown.setText(discount.getEvent().getEventContent().getTitle()+":"+ discount.getEvent().getEventContent().getProduct_name()+"原价"+ discount.getEvent().getEventContent().getOriginal_price()+"现仅需"+ discount.getEvent().getEventContent().getDiscount_price());
            }
        }
        // Close cancels the timer and hides the whole parentView, not only the inflated layout.
        countDownView.findViewById(R.id.close).setOnClickListener((view) -> onCloseCountDown(parentView, view));
    }

    /**
     * Startup entry. It reloads the cached config and fetches a new one if none is cached, if it
     * is at least 86,400,000 ms old, or if the channel contains "Alpha"; otherwise it goes
     * straight to checkVersionUpdate with the cache. A failed fetch goes directly to the entry
     * discount and startup popups; a successful one reaches them through checkVersionUpdate.
     */
    public void fetchConfig(FragmentActivity activity, ViewGroup parentView) {
        config = (Config) StorageUtils.readObject(getConfigCachePath());
        if (config == null || System.currentTimeMillis() - config.getLastGetTime() >= 24 * 3600 * 1000 || NetworkManager.getInstance().getConfig().getChannel().contains("Alpha")) {
            new ConfigAPi(activity).getConfig(NetworkManager.getInstance().getConfig().getVersionCode()).subscribe(new Observer() {
                @Override
                public void onSubscribe(Disposable d) {
                    AppLogger.debug("getConfig onSubscribe", d.toString());
                }

                @Override
                public void onNext(Object o) {
                    ResponseResult result = (ResponseResult) o;
                    // A failed answer carries no config; it goes on as a failed request does.
                    if (result.getCode() != 0) {
                        // Routing to onError puts a failed code on the same path as a failed
                        // request: it is logged, then the entry discount and popups run without a
                        // version check.
                        onError(new Exception("getConfig code " + result.getCode() + ": " + result.getMsg()));
                        return;
                    }
                    Config cachedConfig = (Config) result.getData();
                    // This stamp drives the 24-hour staleness check above on later starts.
                    cachedConfig.setLastGetTime(System.currentTimeMillis());
                    StorageUtils.writeObject(cachedConfig, getConfigCachePath());
                    AppLogger.info("getConfig onNext");
                    setConfig(cachedConfig);
                    checkVersionUpdate(activity,parentView, cachedConfig, NetworkManager.getInstance().getConfig().getVersionCode(),true);
                }

                @Override
                public void onError(Throwable e) {
                    AppLogger.error("getConfig onError", e);
                    showEntryDiscount(activity,parentView,true);
                    showStartupPopups(activity,true);
                }

                @Override
                public void onComplete() {
                    AppLogger.info("getConfig onComplete");
                }
            });
        } else {
            checkVersionUpdate(activity,parentView,config, NetworkManager.getInstance().getConfig().getVersionCode(),true);
        }
    }

    /**
     * Returns its argument, so a caller can assign and use the config in one expression.
     */
    public static Config setConfig(Config cachedConfig) {
        config = cachedConfig;
        return cachedConfig;
    }

    public final void onCloseCountDown(ViewGroup parentView, View view) {
        cancelCountDown();
        parentView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when no timer is running, so showCountDownBar can call it without checking.
     */
    public void cancelCountDown() {
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Bottom popup offering email and phone feedback. The activity window is dimmed to alpha 0.3
     * while it shows, and the dismiss listener sets alpha back to 1 on the same window attributes
     * object and re-applies it.
     */
    public static void showFeedbackPopup(final Activity activity) {
        View view = View.inflate(activity, R.layout.pop_feedback_select, null);
        PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView emailView = popupWindow.getContentView().findViewById(R.id.email);
        emailView.setText(activity.getString(R.string.email_feedback, UIKitConfig.getInstance().getFeedbackEmail()));
        emailView.setOnClickListener(v -> onFeedbackEmailClick(activity, popupWindow, v));
        TextView phoneView = popupWindow.getContentView().findViewById(R.id.phone);
        phoneView.setText(activity.getString(R.string.phone_feedback, UIKitConfig.getInstance().getFeedbackPhone()));
        phoneView.setOnClickListener(v -> onFeedbackPhoneClick(activity, popupWindow, v));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(com.lordavia.camerarange.R.style.pay_pop_anim);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        lp.alpha = 0.3f;
        activity.getWindow().setAttributes(lp);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * If startActivity throws a RuntimeException, it is swallowed, and since dismiss comes after
     * the start, the popup stays open.
     */
    public static void onFeedbackEmailClick(Activity activity, PopupWindow popupWindow, View v) {
        try {
            activity.startActivity(UIKitConfig.getInstance().getFeedbackIntent());
            popupWindow.dismiss();
        } catch (RuntimeException e) {

        }
    }

    /**
     * Runs after the entry discount. Under isGooglePlay, and on the very first start, it shows
     * nothing. Guests get a login tip; logged-in users get a user-info refresh, then either the
     * campaign dialog or the phone-bind, buy-VIP and VIP-expiry dialogs.
     */
    public final void showStartupPopups(final Activity activity,boolean showCampaign) {
        if (MarketLauncher.getInstance().isGooglePlay()) return;
        // The default of true marks the first start; clearing the flag lets popups appear from the
        // second start on.
        if (PreferenceHelper.getInstance().getBoolean("KEY_IS_FIRST_START_APP",true)) {
            PreferenceHelper.getInstance().putBoolean("KEY_IS_FIRST_START_APP",false);
            return;
        }
        if (NetworkManager.getUserManager().isLoggedIn()) {
            NetworkManager.getUserManager().fetchUserInfo().subscribe(new Observer() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object o) {
                    // The user is read from the manager after the refresh, not from the emitted
                    // item.
                    User2 user = NetworkManager.getUserManager().getCurrentUser();
                    if(user==null){
                        return;
                    }
                    if (user.getCampaign() == null) {
                        if (getConfig() != null && getConfig().isShowPhoneBind()) {
                            new BindPhoneDialog(activity).show();
                        }
                        // The phone-bind dialog depends only on the config; the two VIP dialogs
                        // also need showCampaign.
                        if (!showCampaign) return;
                        new BuyVipTipDialog(activity).show();
                        new VipExpireDialog(activity).show();
                    } else {
                        new CampaignDialog(activity, user.getCampaign()).show();
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            new LoginTipDialog(activity).show();
        }

    }

    public static void onFeedbackPhoneClick(Activity activity, PopupWindow popupWindow, View v) {
        // ACTION_DIAL opens the dialer with the number filled in; it places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + UIKitConfig.getInstance().getFeedbackPhone()));
        activity.startActivity(intent);
        popupWindow.dismiss();
    }

    /**
     * A pending PopupManager popup takes priority, then the feedback popup when a feedback intent
     * is set; the return value tells whether either was shown.
     */
    public static boolean showPendingPopup(Activity activity) {
        if (PopupManager.getInstance().getPendingPopup() != null) {
            PopupManager.getInstance().getPendingPopup().show();
            return true;
        }
        if (UIKitConfig.getInstance().getFeedbackIntent() != null) {
            showFeedbackPopup(activity);
            return true;
        }
        return false;
    }

    /**
     * showDiscountDialog calls onShow after showing the dialog, and the paths that decide not to
     * show call onSkip; callers may pass null, and each use checks for it.
     */
    public interface DiscountCallback {
        void onShow();

        void onSkip();
    }
}
