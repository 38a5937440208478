/*
 * A bottom sheet shown when the user is about to leave the app. Before the user has rated, it asks
 * for a rating; after that, it only confirms the exit and may show a banner ad. The layout is
 * inflated in onCreateView, the buttons and the ad are wired in onViewCreated, and onStart pins
 * the window to the bottom at full width. Once the banner is created, it is kept in a field so
 * that the fragment's pause, resume and destroy callbacks can be forwarded to it.
 */
package com.lordavia.commonui.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.commonapi.NetworkManager;
import com.lordavia.camerarange.R;

import ads.AdEntity;
import adsdk.AdEventListener;

import market.MarketLauncher;

import share.DiscountShare;

public class BottomExitDialogFragment extends DialogFragment {
    /**
     * The banner stays null until loadExitAd decides to show an ad, and every lifecycle callback
     * checks for null before forwarding.
     */
    public AdBanner adView;
    public ViewGroup adContainer;

    @Override
    public void dismiss() {
        if (isDetached()) return;
        super.dismiss();
    }

    @Override
    public int getTheme() {
        // DialogFragment reads getTheme when it builds the dialog, so this style is the one the
        // dialog is created with.
        return R.style.ActionSheetDialogStyle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // A title feature has to be requested before the dialog's content is set, which is why
            // it is requested here, as the dialog is created.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        LayoutInflater localInflater = LayoutInflater.from(getActivity());

        // The view is inflated with the activity's inflater and not attached, because the dialog
        // adds the view itself.
        return localInflater.inflate(R.layout.dialog_bottom_exit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The call is forwarded so the banner is torn down together with the fragment.
        if (adView != null)
            adView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {

            Window window = dialog.getWindow();
            if (window != null) {
                // Bottom gravity with full width and wrapped height turns the window into a sheet
                // along the screen's lower edge.
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ActionSheetDialogStyle);
        Button sureBtn = view.findViewById(R.id.btn_sure);
        Button cancelBtn = view.findViewById(R.id.btn_cancel);
        adContainer = view.findViewById(R.id.ad_container);

        // The rating state decides the whole layout. Before a rating, confirm rates the app and
        // cancel quits. After it, only a quit button remains and an ad may appear.
        if (!DiscountShare.hasRated(getActivity())) {
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rating closes only the dialog and leaves the activity running.
                    DiscountShare.rate(getActivity());
                    dismiss();
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first. The activity check covers a fragment that has
                    // already lost its host.
                    dismiss();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        } else {
            sureBtn.setVisibility(View.GONE);
            cancelBtn.setText(R.string.sure_exit_app);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            // The rate prompt is hidden because the user has already rated; loadExitAd then
            // decides whether the ad container shows.
            View ratePromptLayout = view.findViewById(R.id.rate_prompt_layout);
            ratePromptLayout.setVisibility(View.GONE);
            loadExitAd();


        }
    }

    private void loadExitAd() {
        // No ad is shown when the market launcher check returns true, or when the user is a VIP,
        // which is the case when isNotVip returns false.
        if (MarketLauncher.getInstance().isHuawei() || !NetworkManager.getUserManager().isNotVip()) return;

        // The strategy stored under "exit_menu" decides whether an ad shows. If that strategy is
        // missing or not set to show, the container collapses.
        AdStrategy adStrategy = AdManager.getInstance().getStrategy("exit_menu");
        if (adStrategy != null && adStrategy.isShow()) {
            // The container is made visible before the factory builds the banner, which show()
            // then places inside it.
            adContainer.setVisibility(View.VISIBLE);
            adView = AdFactory.create(adStrategy);
            adView.setCallback(new AdBanner.AdControllerCallback() {
                @Override
                public void onAdLoaded(AdEntity adEntity) {
                    adEntity.setListener(new AdEventListener() {
                        @Override
                        public void onAdFailed(String message) {

                        }

                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdClose() {
                            getCallback(BottomExitDialogFragment.this);
                        }

                        @Override
                        public void onAdClick() {

                        }

                    });

                }

                @Override
                public void onAdFailed() {

                }
            });

            adView.show(adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    public static ExitCallback getCallback(BottomExitDialogFragment fragment) {
        return null;
    }

    public interface ExitCallback {
    }
}
