/*
 * Banner ad adapter that, when loadBanner is called, creates a CmccAdLoader of banner type and
 * requests promos for the container's activity. When the loader reports the ad loaded, it inflates
 * the banner layout into the container and passes that view back to the loader to show. The other
 * loader callbacks forward to the base class notify methods, open AdWebActivity with the clicked
 * url, or hide the container on close. The activity and container are held through weak references
 * that onLoaded reads before touching any views.
 */
package com.lordavia.adcmcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import adcore.AdEntity;
import adcore.BannerAdBase;

public class CmccBannerAd extends BannerAdBase {
    private boolean shown = false;
    private ImageView bannerImage;
    private WeakReference<Activity> activityRef;
    private WeakReference<ViewGroup> containerRef;
    private CmccAdLoader adLoader;

    public CmccBannerAd(Context context, String unitId) {
        super(context, unitId);
        setPlatform("cmcc");
    }

    /**
     * Clears the image view's click listener and drops the reference, after the base class has
     * done its own teardown.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (bannerImage != null) {
            bannerImage.setOnClickListener(null);
            bannerImage = null;
        }
    }

    @Override
    public void loadBanner(final ViewGroup banner) {
        // Resolves the hosting activity from the container's context; without one the method
        // returns before any loader is built or any request is reported.
        Activity activity = AdEntity.getActivity(banner.getContext());
        if (activity == null) {
            return;
        }

        // onLoaded reads these references and stops if the activity has been collected or
        // destroyed, or the container has been collected.
        activityRef = new WeakReference<>(activity);
        containerRef = new WeakReference<>(banner);

        adLoader = new CmccAdLoader(
                getAppId(), activity, unitId, getPlacementId(),
                new CmccAdLoader.AdCallback() {
                    @Override
                    public void onLoaded() {
                        // Load is reported before the activity and container checks, so listeners
                        // hear of a load even when no banner ends up being added.
                        notifyLoaded();
                        Activity act = activityRef.get();
                        if (act == null || act.isDestroyed()) return;

                        ViewGroup container = containerRef.get();
                        if (container == null) return;
                        // Clearing the container first keeps a repeated load from stacking a
                        // second banner under the first.
                        container.removeAllViews();
                        View cmccAdView = LayoutInflater.from(act)
                                .inflate(R$layout.layout_cmcc_banner, null);
                        ImageView ivAd = cmccAdView.findViewById(R$id.ad_image);
                        TextView btnAdAction = cmccAdView.findViewById(R$id.ad_button);
                        TextView tvAdTitle = cmccAdView.findViewById(R$id.ad_textview);
                        ImageView ivClose = cmccAdView.findViewById(R$id.iv_close);
                        TextView adTextView2 = cmccAdView.findViewById(R$id.ad_textview2);
                        // Uses the container's current width, which is 0 if the container has not
                        // been laid out yet.
                        cmccAdView.setMinimumWidth(container.getWidth());
                        cmccAdView.setLayoutParams(new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

                        container.addView(cmccAdView);

                        // The view is handed to the loader only after it is attached to the
                        // container.
                        adLoader.showBanner(cmccAdView);
                    }

                    @Override
                    public void onShown() {
                        if (!shown) {
                            shown = true;
                            if (bannerImage != null) bannerImage.setVisibility(View.VISIBLE);
                        }
                        notifyShown();
                    }

                    @Override
                    public void onClicked(String url) {
                        notifyClicked();
                        // Uses the activity captured when loadBanner ran, not the weak reference.
                        Intent intent = new Intent(activity, AdWebActivity.class);
                        intent.putExtra("url", url);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        notifyFailed(errorMessage);
                    }

                    @Override
                    public void onAdClose() {
                        // Hides the whole container passed to loadBanner, not only the inflated ad
                        // view.
                        banner.setVisibility(View.GONE);
                    }
                }, CmccAdLoader.AdType.BANNER
        );

        adLoader.loadPromos(activity);
        notifyRequest();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
    }
}
