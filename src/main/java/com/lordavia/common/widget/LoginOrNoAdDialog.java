/*
 * Shows a non-cancelable dialog that offers removing ads through a VIP purchase, rate-limited by
 * timestamps kept in shared preferences. showIfNeeded skips VIP users, applies the time limits and
 * adds the fragment through showNow. onCreateView inflates and wires the layout once. onStart
 * sizes the window and registers a one-shot listener that zeroes the close button's margins when
 * it sits near the screen bottom. Closing may first offer a discount to non-VIP users, and the buy
 * button opens the VIP screen only when purchasing is allowed.
 */
package com.lordavia.common.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lordavia.camerarange.R;
import com.lordavia.common.MyApp;
import com.lordavia.commonui.vip.act.BeComeVipActivity;

import promo.DiscountManager;

import app.distancemeter.api.DistanceSdk;

import ui.graphics.DisplayUtils;

public class LoginOrNoAdDialog extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    public Context context;
    public View rootView;
    public ImageButton closeButton;
    /**
     * Null until the first showIfNeeded call on this instance, so its nullness is what tells a
     * first call from later ones.
     */
    public SharedPreferences prefs;
    public boolean enabled = false;

    /**
     * Used when the fragment manager recreates the dialog; onCreateView then takes the host as the
     * context.
     */
    public LoginOrNoAdDialog() {
        setCancelable(false);
    }

    public LoginOrNoAdDialog(Context context) {
        this.context = context;
        setCancelable(false);
        prefs = null;
    }


    private void initViews() {
        RelativeLayout rlView = rootView.findViewById(R.id.rl);
        TextView loginGo = rootView.findViewById(R.id.login);
        ImageView ivTitleImage = rootView.findViewById(R.id.iv_title_image);
        TextView tvLoginTitle = rootView.findViewById(R.id.tv_login_title);
        TextView tvDescription = rootView.findViewById(R.id.tv_description);
        TextView tvService = rootView.findViewById(R.id.tv_service);

        closeButton = rootView.findViewById(R.id.close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The discount is requested with the host activity before the dismiss below, and
                // VIP users skip it.
                if (!MyApp.isVipUser()) {

                    DiscountManager.getInstance().showDiscountIfNeeded(getActivity(), "ENTRY_AD_INTERSTITIAL", null);
                }
                LoginOrNoAdDialog.this.dismiss();
            }
        });

        ivTitleImage.setImageResource(R.drawable.vip_no_ad);
        tvLoginTitle.setText(R.string.vip_no_ad);
        tvDescription.setText(R.string.vip_unlocking);
        loginGo.setText(R.string.vip_buy);
        tvService.setText(R.string.vip_service);

        loginGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the check, so when canPurchase refuses, neither
                // the dialog nor the VIP screen remains.
                LoginOrNoAdDialog.this.dismiss();
                if (!DistanceSdk.getScoreManager().canPurchase(getDialogContext(LoginOrNoAdDialog.this))) {
                    return;
                }
                // Uses the stored context, which is the constructor's context or the host activity
                // set in onCreateView.
                getDialogContext(LoginOrNoAdDialog.this).startActivity(new Intent(getDialogContext(LoginOrNoAdDialog.this), BeComeVipActivity.class));
            }
        });
    }

    public static Context getDialogContext(LoginOrNoAdDialog dialog) {
        return dialog.context;
    }

    public void showIfNeeded(FragmentManager fragmentManager) {
        if (MyApp.isVipUser()) {
            return;
        }

        // The first call loads the preferences and shows at most once an hour; later calls at most once a day
        if (prefs != null) {
            long lastTime = prefs.getLong("KEY_DIALOG_LOGIN_LAST_TIME", 0);
            // The stored "first" flag defaults to true, so a call made while it is unset only
            // clears it. Afterwards the dialog shows once 86,400,000 ms (24 hours) have passed
            // since KEY_DIALOG_LOGIN_LAST_TIME, which reads 0 when never saved.
            if (!prefs.getBoolean("first", true) && System.currentTimeMillis() - lastTime >= 86400000L) {
                prefs.edit().putLong("KEY_DIALOG_LOGIN_LAST_TIME", System.currentTimeMillis()).apply();
                showNow(fragmentManager, null);
            }
            // commit saves synchronously, and the flag is written whether or not the dialog was
            // shown.
            prefs.edit().putBoolean("first", false).commit();

        } else {
            prefs = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
            long lastTime = prefs.getLong("KEY_DIALOG_ON_AD_LAST_TIME", 0);
            // 60 * 60 * 1000 is 3,600,000 ms. With no saved time, lastTime is 0 and the difference
            // is the whole current time, so the first call ever shows the dialog.
            if (System.currentTimeMillis() - lastTime >= 60 * 60 * 1000) {
                prefs.edit().putLong("KEY_DIALOG_ON_AD_LAST_TIME", System.currentTimeMillis()).apply();
                showNow(fragmentManager, null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            context = requireActivity();
        }
        // The view is inflated and wired once and reused when the view is recreated. A dismissed
        // dialog still holds it, so it is taken out of that dialog first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_login, null);
            initViews();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * For example, on a 2000-pixel-high display where dpToPx turns 53dp into 159 pixels, margins
     * are dropped once getY() reaches 1841. getY() is measured within the button's parent but
     * compared against the full display height.
     */
    @Override
    public void onGlobalLayout() {

        // Drop the close button's margins when it lies within 53dp of the screen bottom
        if (closeButton.getY() >= context.getResources().getDisplayMetrics().heightPixels - DisplayUtils.dpToPx(context, 53F)) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            closeButton.setLayoutParams(lp);
        }
        // Removed after one pass, and onStart registers it again on each start, so the check runs
        // once per start.
        closeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Height fills the screen while width wraps the content, and the transparent decor
        // background leaves only the layout's own drawing visible.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));

        closeButton.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Any theme passed in is replaced with Sign_In_dialog, while the style argument passes through
     * unchanged.
     */
    @Override
    public void setStyle(int style, int theme) {
        super.setStyle(style, R.style.Sign_In_dialog);
    }

    /**
     * Commits asynchronously and allows state loss, so adding after the host has saved its state
     * does not throw. showIfNeeded passes a null tag.
     */
    @Override
    public void showNow(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

}
