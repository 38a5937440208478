/*
 * Wraps the PromoPush SDK for one ad slot. The constructor reads the stored pushId and gets a
 * PromoPush instance. loadPromos preloads the slot and parses each returned item into a Promos
 * object. showBanner binds the first promo to a given view and loads its image with Glide.
 * showPopup asks PromoPush for a dialog. Exposure, click and close are reported to TYRZDataAgent
 * as "banner" events through the shared params map, which fillParams rebuilds from the first promo
 * before each event. loadPromos must succeed before either show method, because both read
 * promos.get(0), and showBanner also reads the activity loadPromos stored.
 */
package com.lordavia.adcmcc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cmic.data.sdk.log.TYRZDataAgent;
import com.cmic.promopush.OnPromoDialogCallBack;
import com.cmic.promopush.PromoPush;
import com.cmic.tyrz_android_common.utils.IRzLogger;
import com.google.gson.Gson;
import com.lordavia.adcmcc.entity.Promos;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CmccAdLoader {
    public final String slotId;
    public final AdType adType;
    public final AdCallback callback;
    public Activity activity;
    public PromoPush promoPush;
    public final String tag = "CmccAdLoader";
    public List promos = new ArrayList<>();
    public WeakReference activityRef;
    public WeakReference imageViewRef;
    public HashMap params = new HashMap<>();
    public String requestSlotId;
    public String pushId;
    public final String sceneId;

    /**
     * Rebuilds the shared event map from the first promo only. At least one promo must be loaded,
     * or get(0) throws IndexOutOfBoundsException. Because the map is cleared first, each event
     * carries just the one flag key (expose, click or exit) that the caller adds afterwards.
     */
    public final void fillParams() {
        this.params.clear();
        this.params.put("rzzzid", ((Promos) this.promos.get(0)).getRzzzid());
        this.params.put("contactId", ((Promos) this.promos.get(0)).getContactId());
        this.params.put("adUrl", ((Promos) this.promos.get(0)).getAdUrl());
        this.params.put("actId", ((Promos) this.promos.get(0)).getActId());
        this.params.put("goUrl", ((Promos) this.promos.get(0)).getGoUrl());
        this.params.put("contactType", String.valueOf(((Promos) this.promos.get(0)).getCreativeType()));
    }

    /**
     * Notifies onAdClose first, then reports a banner event with exit=1.
     */
    public final void onCloseClicked(View view) {
        if (this.callback != null) {
            this.callback.onAdClose();
        }
        fillParams();
        this.params.put("exit", "1");
        TYRZDataAgent.onEvent("banner", this.params);
    }

    /**
     * key goes only to PromoPush. rid becomes both slotId and requestSlotId, and the null check
     * keeps pushId non-null.
     */
    public CmccAdLoader(String key, Activity context, String rid, String sceneId, AdCallback callback, AdType adType) {
        this.callback = callback;
        this.slotId = rid;
        this.sceneId = sceneId;
        this.adType = adType;
        this.activity = context;
        this.requestSlotId = rid;
        if (CmccAds.getPushId(context) == null) {
            this.pushId = "";
        } else {
            this.pushId = CmccAds.getPushId(context);
        }
        this.promoPush = PromoPush.getInstance(context, key, pushId);
        // All three methods are empty, so anything PromoPush logs through this logger goes
        // nowhere.
        IRzLogger logger = new IRzLogger() {
            public void e(String tag, String msg) {
            }

            public void e(String tag, Throwable throwable) {
            }

            public void d(String tag, String msg) {
            }
        };
        PromoPush.setIsDebug(logger);
    }

    /**
     * Keeps the activity weakly for showBanner, then preloads for requestSlotId. Results are
     * appended, never replacing earlier ones, so a second call leaves the older first promo at
     * index 0, which display and events use.
     */
    public void loadPromos(Activity activity) {
        this.activityRef = new WeakReference(activity);
        promoPush.rescPreload(pushId, requestSlotId, new PromoPush.OnCallBack() {
            @Override
            public void onResult(String code, List list, String message) {
                // Each item is turned to text with String.valueOf and parsed as Promos JSON; for
                // example, two items give two Promos and a single onLoaded. An empty list reports
                // onFailed instead.
                if (list.size() != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        CmccAdLoader.this.promos.add(new Gson().fromJson(String.valueOf(list.get(i)), Promos.class));
                    }
                    if (CmccAdLoader.this.callback != null) {
                        CmccAdLoader.this.callback.onLoaded();
                    }
                } else if (CmccAdLoader.this.callback != null) {
                    CmccAdLoader.this.callback.onFailed("CmccAdLoader:没有请求到广告资源");
                }
            }
        });
    }

    /**
     * Does nothing if the activity from loadPromos is gone or destroyed. Otherwise it reports an
     * exposure, sets the title from the first promo, wires click and close, and loads the image
     * asynchronously; onShown fires only when the image arrives.
     */
    public void showBanner(View view) {
        Activity activity = (Activity) this.activityRef.get();
        if (activity != null && !activity.isDestroyed()) {
            fillParams();
            ImageView imageView = view.findViewById(R$id.ad_image);
            TextView button = view.findViewById(R$id.ad_button);
            TextView titleView = view.findViewById(R$id.ad_textview);
            ImageView closeView = view.findViewById(R$id.iv_close);
            TextView text2View = view.findViewById(R$id.ad_textview2);
            this.params.put("expose", String.valueOf(1));
            TYRZDataAgent.onEvent("banner", this.params);
            // Held weakly so the pending image request does not keep the view alive. If the view
            // is collected the image is dropped, but onShown still fires.
            this.imageViewRef = new WeakReference(imageView);
            // A click passes goUrl to the callback and reports click=1; it opens no page itself.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CmccAdLoader.this.callback != null) {
                        CmccAdLoader.this.callback.onClicked(((Promos) CmccAdLoader.this.promos.get(0)).getGoUrl());
                    }
                    CmccAdLoader.this.fillParams();
                    CmccAdLoader.this.params.put("click", String.valueOf(1));
                    TYRZDataAgent.onEvent("banner", CmccAdLoader.this.params);
                }
            });
            titleView.setText(((Promos) promos.get(0)).getNotifyTitle());
            // Glide is bound to the activity, so the request is cleared when that activity stops
            // or is destroyed, which ends in onLoadCleared.
            Glide.with((Activity) this.activityRef.get()).load(((Promos) this.promos.get(0)).getAdUrl()).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // Animated drawables are started before they are set on the view so that they
                    // play.
                    if (resource instanceof Animatable) {
                        ((Animatable) resource).start();
                    }
                    ImageView targetView = (ImageView) CmccAdLoader.this.imageViewRef.get();
                    if (targetView != null) {
                        targetView.setImageDrawable(resource);
                    }
                    if (CmccAdLoader.this.callback != null) {
                        CmccAdLoader.this.callback.onShown();
                    }

                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if (CmccAdLoader.this.callback != null) {
                        CmccAdLoader.this.callback.onFailed("Glide load image error");
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    // A clear (the activity stopping or going away) is no load failure.
                }
            });
            // The close icon goes through onCloseClicked, so closing always sends the exit event
            // as well.
            closeView.setOnClickListener((v) -> {
                this.onCloseClicked(v);
            });
        }
    }

    /**
     * onShown fires before the popup is requested, whether or not it appears.
     */
    public void showPopup() {
        if (this.callback != null) {
            this.callback.onShown();
        }
        // Uses the activity given to the constructor, not the one stored by loadPromos. An image
        // tap opens AdWebActivity with the first promo's goUrl and then calls onClicked, so promos
        // must be loaded; a cancel maps to onAdClose.
        promoPush.popup(activity, pushId, requestSlotId, new OnPromoDialogCallBack() {
            @Override
            public void onImageClick(String code, String msg, String data) {
                Intent intent = new Intent(activity, AdWebActivity.class);
                intent.putExtra("url", ((Promos) CmccAdLoader.this.promos.get(0)).getGoUrl());
                activity.startActivity(intent);
                if (callback != null) {
                    callback.onClicked(((Promos) CmccAdLoader.this.promos.get(0)).getGoUrl());
                }
            }

            @Override
            public void onCancel(String code, String msg) {
                if (callback != null) {
                    callback.onAdClose();
                }
            }
        });
    }

    /**
     * Stored by the constructor; nothing in this class branches on it.
     */
    public enum AdType {
        FLOAT,
        BANNER,
        SPLASH,
        INTERSTITIAL
    }

    /**
     * Events from the loader; every call site checks callback for null first, so passing none is
     * allowed.
     */
    public interface AdCallback {
        void onLoaded();

        void onClicked(String url);

        void onFailed(String msg);

        void onShown();

        void onAdClose();
    }
}
