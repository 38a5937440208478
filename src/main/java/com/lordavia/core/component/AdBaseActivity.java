/*
 * Base activity that coordinates ad and rating prompts with the application object across start
 * and stop, and runs a permission check that requests one permission at a time. onStop marks the
 * next ad as skipped and cancels a queued popup while the application reports an ad showing.
 * onStart then either resets ad state after an activity result or posts a PopupRunnable that shows
 * the discount prompt 1500 ms later. For permissions, checkAndRequestPermissionInternal fills the
 * shared request fields and queue, requestNextPermission and onRequestPermissionsResult drain that
 * queue, and finishPermissionCheckWith clears those fields before calling the caller's callback.
 */
package com.lordavia.core.component;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.ad.AdEventCallback;
import com.lordavia.ad.AdEventRegistry;
import com.lordavia.ad.AdManager;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.camerarange.R;
import com.lordavia.userdatacollection.core.impl.ConsentManager;

import api.ConsentService;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import adview.AdEventListenerAdapter;
import adview.AdEventSource;

import market.MarketLauncher;

import share.DiscountShare;
import util.PermissionChecker;

/**
 * Activity基类 前后台资源处理 前台广告处理
 */
@SuppressLint("Registered")
public abstract class AdBaseActivity extends AppCompatActivity implements AdEventCallback {
    public static final int REQUEST_CODE_BASE = 6000;
    /**
     * 界面隐藏超过该时长(毫秒)后视为超时
     */
    public static final int RESUME_INTERVAL_MS = 1000 * 6;

    static {
        // Runs once when the class is loaded, before any activity instance is created.
        MarketLauncher.getInstance().init();
    }

    /**
     * Stamped in onStop when the app goes to the background, then checked and reset in onStart.
     */
    public ResumeChecker resumeChecker = new TimestampResumeChecker();
    public ConsentService permissionHelper = new ConsentManager();
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most one popup is kept queued: onStart removes the previous one before posting, and
     * onStop cancels it.
     */
    public PopupRunnable pendingPopup;
    /**
     * Set by onActivityResult, then read and cleared in onStart, so only the next start treats the
     * screen as returning with a result.
     */
    public boolean resultReturned = false;
    public PopupWindow tipPopup;
    public TextView tipTextView;

    public ViewGroup contentContainer = null;

    public ViewGroup topContainer = null;
    public ViewGroup bottomContainer = null;
    public ViewGroup rootContainer = null;
    /**
     * Removed from the ad event registry in onDestroy.
     */
    public AdEventSource.AdEventListener adEventListener = new AdEventListenerAdapter() {
    };

    /**
     * Request code of the check in progress, or null when none is running. Results carrying any
     * other code are ignored.
     */
    public Integer pendingRequestCode = null;
    public List<String> requestedPermissions = null;
    public Map<String, String> permissionTips = null;
    public PermissionResultCallback permissionCallback = null;
    /**
     * Permissions still to request. requestNextPermission consumes them from the front, so only
     * one system request is open at a time.
     */
    public List<String> pendingPermissions;
    /**
     * A non-null dialog while permissions are listed tells onStart that the user may be returning
     * from the settings screen.
     */
    public AlertDialog rationaleDialog = null;
    /**
     * Guard that lets only one permission check run at a time; finishPermissionCheckWith clears
     * it.
     */
    public boolean checkingPermissions = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for the current check move the queue on. The null test comes first because
        // the Integer is unboxed for the comparison.
        if (pendingRequestCode != null && requestCode == pendingRequestCode) {
            requestNextPermission(requestCode);
        }
    }

    /**
     * Needs pendingPermissions set by checkAndRequestPermissionInternal. Each call hides the old
     * tip, shows the tip for the next permission and requests only that one. On an empty queue it
     * re-checks in mode 2, which opens the rationale dialog if anything is still denied.
     */
    public final void requestNextPermission(int requestCode) {
        dismissTipPopup();
        if (pendingPermissions.size() == 0) {
            //permission request finished here
            collectUngrantedPermissions(2);
            return;
        }
        String permission = pendingPermissions.remove(0);
        String tip = permissionHelper.getPermissionDescription(this, permission, permissionTips);
        showPermissionTip(tip);
        requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * The popup is built on first use and then reused; only its text changes, and it is anchored
     * to the top of the content view.
     */
    public final void showPermissionTip(String tip) {
        if (tipPopup == null) {
            View tipView = LayoutInflater.from(this).inflate(R.layout.pop_permissions_tip, null);
            tipTextView = tipView.findViewById(R.id.msg);
            tipPopup = new PopupWindow(tipView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            tipPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            tipPopup.setAnimationStyle(R.style.permission_pop_anim);
        }
        tipTextView.setText(tip);
        View contentView = findViewById(android.R.id.content);
        tipPopup.showAtLocation(contentView, Gravity.TOP, 0, 0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AdEventRegistry.getInstance().unregister(adEventListener);
    }

    @SuppressLint("StringFormatMatches")
    public String getFormattedTip(int res) {
        // Appends two HTML line breaks to the resource text, so "Camera" becomes
        // "Camera<br/><br/>".
        return getString(res) + "<br/><br/>";
    }

    public final void dismissTipPopup() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultReturned = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Other application classes return here, so the permission re-check at the end of this
        // method is skipped for them too.
        if (!(getApplication() instanceof AdBaseApplication)) return;
        AdBaseApplication myapp = (AdBaseApplication) getApplication();
        myapp.setAdShowing();
        // Read before the branches below; onStop sets this flag when the app was stopped while an
        // ad was showing.
        boolean skipAd = myapp.isSkipNextAd();
        if (!resultReturned && !myapp.isShowAdOnStart() && myapp.isAdShown()) {
            AdManager.getInstance().loadAd(this, "interstitial_window", null);
        }
        myapp.disableShowAdOnStart();

        // A start caused by a returning result resets ad state and the timer and queues no popup.
        if (resultReturned) {
            myapp.resetAdState();
            if (resumeChecker != null) resumeChecker.reset();
        } else if (skipAd) {
            // checkResumeTimeout only resets the checker on a timeout; the reset on the next line
            // then clears it in every case.
            checkResumeTimeout(myapp);
            if (resumeChecker != null) resumeChecker.reset();

            logMessage("planB try to delay popup rate or ad ");

            // The previous runnable is removed first, so only one popup can be waiting when the
            // 1500 ms delay ends.
            if (pendingPopup != null) {
                handler.removeCallbacks(pendingPopup);
            }
            pendingPopup = new PopupRunnable();
            handler.postDelayed(pendingPopup, 1500);
        }
        resultReturned = false;

        // Mode 1 reports the current granted and denied lists through the callback without opening
        // another dialog.
        if (rationaleDialog != null && requestedPermissions != null) {
            //从设置页面返回,再次检查权限
            collectUngrantedPermissions(1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getApplication() instanceof AdBaseApplication) {

            AdBaseApplication myapp = (AdBaseApplication) getApplication();

            // Stopping while an ad is showing marks the next ad to be skipped and drops the queued
            // popup so it cannot fire while stopped.
            if (myapp.isAdShowing()) {
                logMessage("planB last topMostActivityStopped try to reset delay runnable");
                myapp.skipNextAd();

                if (pendingPopup != null) {
                    handler.removeCallbacks(pendingPopup);
                    pendingPopup = null;
                }
            }
            // The resume timer starts only when the application reports that it is in the
            // background, not on every stop.
            if (resumeChecker != null && myapp.isInBackground()) {
                logMessage(" resumeChecker.onHidden() isEntryBackground:" + myapp.isInBackground());
                resumeChecker.onHidden();
            }
        }

    }

    public final class PopupRunnable implements Runnable {
        @Override
        public void run() {

            // The application type is checked here because showRateDialogOrAd casts the
            // application without checking it.
            if (getApplication() != null && (getApplication() instanceof AdBaseApplication)) {
                showRateDialogOrAd();
            }
        }
    }

    public final void showRateDialogOrAd() {
        // Shows the prompt only if the application still reports an ad showing when the delay
        // ends.
        if (!((AdBaseApplication) getApplication()).isAdShowing()) {
            logMessage("show RateDialog or show interstitial Ad canceled because activity stopped ");
            return;
        }
        showRateDialog();
    }

    public final void logMessage(String msg) {
    }

    public final void checkResumeTimeout(AdBaseApplication myapp) {
        // isTimedOut also refreshes the timestamp when it returns false, so checks keep the window
        // sliding.
        if (resumeChecker != null && resumeChecker.isTimedOut()) {
            resetResumeTimer();
        }
    }

    /**
     * 重设resume计时器
     */
    public void resetResumeTimer() {
        if (resumeChecker != null) {
            resumeChecker.reset();
        }
    }

    /**
     * 弹出应用评价窗口
     */
    public void showRateDialog() {
        // A WeakReference is passed, so holding it does not keep the activity from being
        // garbage-collected.
        DiscountShare.showDiscount(new WeakReference<Activity>(this));

    }

    @Override
    public void onAdEvent() {

    }

    /**
     * Shows an interstitial ad over this screen, by the subclass's rules.
     */
    public abstract void showInterstitialAd();

    /**
     * autoCheck is true only when the user chose to open the settings screen from the rationale
     * dialog.
     */
    public interface PermissionResultCallback {
        /**
         * 当权限检测完成时调用本方法
         *
         * @param requestCode
         * @param autoCheck   是否已打开系统设置页面
         */
        void onPermissionResult(int requestCode, List<String> grantedList, List<String> ungrantedList, boolean autoCheck);
    }

    /**
     * Needs requestedPermissions to be non-null. It splits that list by current grant state. If
     * nothing is missing it finishes in any mode. Otherwise mode 1 finishes with the split, mode 2
     * opens the rationale dialog, and mode 0 only returns the missing list. Example: requested
     * [CAMERA, RECORD_AUDIO] with only CAMERA granted. Mode 0 returns [RECORD_AUDIO], mode 1
     * reports granted [CAMERA], and mode 2 shows the dialog.
     */
    public final List<String> collectUngrantedPermissions(int requestCode) {

        List<String> granted = new ArrayList<>();
        List<String> un_granted = new ArrayList<>();

        for (String permission : requestedPermissions) {

            if (PermissionChecker.hasPermission(this, permission)) {
                granted.add(permission);
            } else {
                un_granted.add(permission);
            }
        }
        if (un_granted.size() <= 0) {
            finishPermissionCheck(requestedPermissions, un_granted);
        } else if (requestCode == 1) {

            finishPermissionCheck(granted, un_granted);
        } else if (requestCode == 2) {//仍有未授予的权限,弹出提示框

            showPermissionRationale(granted, un_granted);
        }
        return un_granted;
    }

    public void showPermissionRationale(final List<String> granted, final List<String> un_granted) {
        // The dialog cannot be cancelled, so the check ends only through one of its two buttons.
        rationaleDialog = new AlertDialog.Builder(this).setMessage(R.string.request_permissions).setCancelable(false).setPositiveButton(R.string.label_set_permission, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" URI opens the details page for this app. The check then finishes
                // at once with autoCheck true instead of waiting for the user to come back.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                finishPermissionCheckWith(granted, un_granted, true);
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishPermissionCheck(granted, un_granted);
            }
        }).create();
        rationaleDialog.show();
    }

    /**
     * No permission name and twoDayLimit false, so the two-day limit never applies.
     */
    public boolean checkAndRequestPermission(int requestCode, Map<String, String> requestPermissions, AdBaseActivity.PermissionResultCallback callback, boolean autoReadPhone) {

        return checkAndRequestPermissionInternal(null, requestCode, requestPermissions, callback, autoReadPhone, false);
    }

    /**
     * Throws on a null or empty map and returns false while another check is running. The caller's
     * map is changed in place when READ_PHONE_STATE is added, so it must be mutable. Returns true
     * only when the tip and request flow has started and the result will come through the
     * callback.
     */
    public boolean checkAndRequestPermissionInternal(String permissionName, int requestCode, Map<String, String> requestPermissions, AdBaseActivity.PermissionResultCallback callback, boolean autoReadPhone, final boolean twoDayLimit) {
        if (requestPermissions == null || requestPermissions.size() == 0) {
            throw new RuntimeException("checkAndRequestPermission(int requestCode, Map<String, String> requestPermissionsTip, OnCheckPermissionResult onCheckPermissionResult) 请求权限不能为空");
        }
        if (checkingPermissions) {
            return false;
        }
        checkingPermissions = true;
        this.requestedPermissions = new ArrayList<>(requestPermissions.keySet());
        this.permissionCallback = callback;
        this.pendingRequestCode = requestCode;
        this.permissionTips = requestPermissions;
        // shouldRequestReadPhoneState records today's date whenever it returns true, so this extra
        // permission is added at most once per calendar day.
        if (autoReadPhone && shouldRequestReadPhoneState()) {

            if (!PermissionChecker.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                requestPermissions.put(Manifest.permission.READ_PHONE_STATE, null);
            }
        }
        requestedPermissions = new ArrayList<>(requestPermissions.keySet());
        List<String> ungranted = collectUngrantedPermissions(0);
        if (ungranted.size() <= 0) {
            // Nothing is missing: the check has finished and cleared the flag, and a check its
            // callback started keeps its own queue.
            return false;
        }
        pendingPermissions = ungranted;
        // Reached only when a listed permission is ungranted. Adds READ_PHONE_STATE to the map,
        // the requested list and the queue, so it is requested last and reported.
        if (autoReadPhone && !requestPermissions.containsKey(Manifest.permission.READ_PHONE_STATE)) {
            //检查是否已获取READ_PHONE_STATE权限
            if (!PermissionChecker.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                requestPermissions.put(Manifest.permission.READ_PHONE_STATE, null);
                requestedPermissions.add(Manifest.permission.READ_PHONE_STATE);
                pendingPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
        //两天内已请求过该权限
        if (twoDayLimit && !shouldRequestPermissionAgain(permissionName)) {
            if (!MarketLauncher.getInstance().isOverseas()) {
                collectUngrantedPermissions(2);
                return false;
            }
        }
        // The consent service shows a tip and emits whether to proceed. True starts the one-by-one
        // requests, and false finishes with the current split through mode 1.
        permissionHelper.showPermissionTip(this, requestPermissions)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean proceed) {

                        if (proceed) {
                            requestNextPermission(requestCode);

                        } else {

                            collectUngrantedPermissions(1);
                        }
                    }
                });
        return true;
    }

    public final void finishPermissionCheck(List<String> granted, List<String> un_granted) {
        finishPermissionCheckWith(granted, un_granted, false);
    }

    public final void finishPermissionCheckWith(List<String> granted, List<String> un_granted, boolean autoCheck) {
        // The check's state is cleared before the callback runs, so a check the callback starts
        // keeps its own. pendingRequestCode is unboxed below, so it is non-null while a callback
        // is set.
        checkingPermissions = false;
        // The callback and code are copied to locals before the fields are cleared, so the
        // callback still gets them.
        PermissionResultCallback callback = permissionCallback;
        Integer requestCode = pendingRequestCode;
        this.permissionCallback = null;
        pendingRequestCode = null;
        requestedPermissions = null;
        permissionTips = null;
        // 关闭对话框
        if (rationaleDialog != null) {
            if (rationaleDialog.isShowing()) {
                rationaleDialog.dismiss();
            }
            rationaleDialog = null;
        }
        if (callback != null) {
            callback.onPermissionResult(requestCode, granted, un_granted, autoCheck);
        }
    }

    /**
     * 是否当天需要请求获取READ_PHONE_STATE
     * 每次返回true,就会设置时间戳为当前,下次判断就不通过
     */
    public boolean shouldRequestReadPhoneState() {
        String keyLastRequest = "last_request_read_phone";
        SharedPreferences preferences = getSharedPreferences("app_options", MODE_PRIVATE);
        long lastTime = preferences.getLong(keyLastRequest, 0);
        long newTime = System.currentTimeMillis();
        // Dates are compared as local-time day strings. The stored default of 0 formats to a
        // different day, so the first call ever returns true. A later call on the same calendar
        // day returns false.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        Date newDate = new Date(newTime);
        Date oldDate = new Date(lastTime);

        String newDateString = dateFormat.format(newDate);
        String oldDateString = dateFormat.format(oldDate);

        if (newDateString.equals(oldDateString)) {
            return false;
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(keyLastRequest, newTime);
            editor.apply();
            return true;
        }
    }

    /**
     * 距上次请求该权限是否已超过两天
     * 每次返回true,就会设置时间戳为当前,下次判断就不通过
     */
    public boolean shouldRequestPermissionAgain(String permissionName) {
        // An empty or null name returns true and writes nothing.
        if (TextUtils.isEmpty(permissionName)) {
            return true;
        }
        String keyLastRequest = "last_request_" + permissionName;
        SharedPreferences preferences = getSharedPreferences("app_options", MODE_PRIVATE);
        long lastTime = preferences.getLong(keyLastRequest, 0);
        long newTime = System.currentTimeMillis();

        // The window is 172,800,000 ms, which fits in an int. If the last request was 47 hours ago
        // it returns false and keeps the old time. At 49 hours it returns true and stores now.
        if (newTime - lastTime < 2 * 24 * 60 * 60 * 1000) {
            return false;
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(keyLastRequest, newTime);
            editor.apply();
            return true;
        }
    }

    /**
     * A lastResumeTime of 0 means not hidden or already reset, and isTimedOut is then always
     * false. Example: hidden at t, checked at t+4000 gives false and moves the time to t+4000.
     * Checked again at t+11000, the 7000 ms gap is over 6000, so it times out.
     */
    public class TimestampResumeChecker implements ResumeChecker {

        public long lastResumeTime;

        public TimestampResumeChecker() {
        }

        @Override
        public void reset() {
            lastResumeTime = 0;
        }

        @Override
        public boolean isTimedOut() {
            if (lastResumeTime == 0) {
                return false;
            }
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastResumeTime > RESUME_INTERVAL_MS) {
                return true;
            }
            lastResumeTime = currentTime;
            return false;
        }

        @Override
        public void onHidden() {
            lastResumeTime = System.currentTimeMillis();
        }
    }

    /**
     * onHidden starts the timer, isTimedOut is asked on return, and reset clears it.
     */
    public interface ResumeChecker {
        void reset();

        boolean isTimedOut();

        void onHidden();
    }
}
