/*
 * Shows a non-cancelable dialog offering an ad, a VIP option, a score option and a credit card
 * option, plus a close button. initViews picks the texts and visible options from whether score is
 * enabled, whether a credit card discount applies and whether the user is VIP. Every click then
 * goes to a handler that notifies the optional UnLockListener and dismisses. onCreateView inflates
 * once and requests a score refresh. onStart sizes the window and zeroes the close button's
 * margins when it sits near the screen bottom.
 */
package com.lordavia.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lordavia.camerarange.R;
import com.lordavia.common.MyApp;

import promo.DiscountManager;

import app.distancemeter.api.DistanceSdk;

import ui.graphics.DisplayUtils;
import core.ScoreManager;

public class UnLockDialog extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    public Context context;
    public View rootView;
    public ImageButton closeButton;
    /**
     * Each click handler checks it for null before calling it.
     */
    public UnLockListener listener;
    public boolean locked;

    /**
     * Used when the fragment manager recreates the dialog; onCreateView then takes the host as the
     * context, and no listener is set.
     */
    public UnLockDialog() {
        setCancelable(false);
    }

    public UnLockDialog(Context context, boolean locked) {
        this.context = context;
        this.locked = locked;
        setCancelable(false);
    }


    private void initViews() {
        TextView lookAds = rootView.findViewById(R.id.look_ads);
        TextView vip = rootView.findViewById(R.id.tv_vip_go);
        TextView tvDescription = rootView.findViewById(R.id.tv_description);
        TextView tvLoginTitle = rootView.findViewById(R.id.tv_login_title);
        TextView tvScoreGo = rootView.findViewById(R.id.tv_score_go);
        TextView tvCreditCard = rootView.findViewById(R.id.tv_credit_card);

        tvCreditCard.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        lookAds.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        closeButton = rootView.findViewById(R.id.close);

        // With score off, the score and credit card options are hidden and the ad and VIP buttons
        // use unlock texts. With score on, the ad button earns score and the credit card option
        // stays visible only when DiscountManager allows it.
        if (!DistanceSdk.getScoreManager().isScoreEnabled()) {
            vip.setText(R.string.login_active_hot);
            tvDescription.setText(R.string.login_getgift);
            lookAds.setText(com.lordavia.commonui.R.string.watch_ad_unlock);
            tvScoreGo.setVisibility(View.GONE);
            tvCreditCard.setVisibility(View.GONE);
        } else {
            tvDescription.setText(R.string.exchange_tips);
            lookAds.setVisibility(View.VISIBLE);
            lookAds.setText(getString(R.string.watch_ad_get_score));
            tvLoginTitle.setText(context.getString(R.string.score_insufficient));
            if (!DiscountManager.getInstance().canApplyCreditCard()) {
                tvCreditCard.setVisibility(View.GONE);
            }

        }
        // Runs after both branches, so for a VIP user this text replaces whichever one was set
        // above.
        if (MyApp.isVipUser()) {
            vip.setText(context.getString(R.string.privilege_no_ad));
        }


        // Every handler calls its listener method when a listener is set and then dismisses, so
        // any click closes the dialog.
        lookAds.setOnClickListener(this::onLookAdsClick);

        vip.setOnClickListener(this::onVipGoClick);
        closeButton.setOnClickListener(this::onCloseClick);
        tvScoreGo.setOnClickListener(this::onScoreGoClick);
        tvCreditCard.setOnClickListener(this::onCreditCardClick);
    }

    private void onLookAdsClick(View v) {
        if (listener != null) {
            listener.onLookAds();
        }
        dismiss();
    }

    public final void onVipGoClick(View view) {
        if (listener != null) {
            listener.onVipGo();
        }
        dismiss();
    }

    public final void onCloseClick(View view) {
        if (listener != null) {
            listener.close();
        }
        dismiss();
    }

    public final void onScoreGoClick(View view) {
        if (listener != null) {
            listener.onScoreGo();
        }
        dismiss();
    }

    public final void onCreditCardClick(View v) {
        if (listener != null) {
            listener.onCreditCard();
        }
        dismiss();
    }

    public void setListener(UnLockListener listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager fragmentManager) {
        showNow(fragmentManager, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            context = requireActivity();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_vip_or_unlock, null);
            initViews();
            // Requested only on the first inflation. A later onCreateView reuses the cached layout
            // without refreshing.
            ScoreManager.getInstance().refreshScore();
        } else if (rootView.getParent() != null) {
            // A dismissed dialog still holds the cached view, so it is taken out of it first.
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * For example, if dpToPx turns 53dp into 106 pixels on a 1920-pixel-high display, margins are
     * dropped once getY() reaches 1814. The listener then removes itself, so the check runs once
     * per onStart.
     */
    @Override
    public void onGlobalLayout() {

        // Drop the close button's margins when it lies within 53dp of the screen bottom
        if (closeButton.getY() >= context.getResources().getDisplayMetrics().heightPixels - DisplayUtils.dpToPx(context, 53F)) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            closeButton.setLayoutParams(lp);
        }
        closeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both sides wrap the content, and the transparent decor background leaves only the
        // layout's own drawing visible.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));

        closeButton.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void setStyle(int style, int theme) {
        // Any theme passed in is replaced with Sign_In_dialog.
        super.setStyle(style, R.style.Sign_In_dialog);
    }

    /**
     * Commits asynchronously and allows state loss, so adding after the host has saved its state
     * does not throw.
     */
    @Override
    public void showNow(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * One method per clickable option, with close for the close button.
     */
    public interface UnLockListener {
        void onVipGo();

        void onLookAds();

        void onCreditCard();

        void close();

        void onScoreGo();
    }

}
