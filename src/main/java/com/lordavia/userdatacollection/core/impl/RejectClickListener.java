/*
 * Handles the cancel button of the consent dialog. It stores that the notice was shown while
 * clearing agreement and collection, then emits false and completes the stream.
 */
package com.lordavia.userdatacollection.core.impl;

import android.content.DialogInterface;

import api.PreferenceStore;

import io.reactivex.ObservableEmitter;

/**
 * rx方式获取用户敏感信息收集授权,拒绝回调
 */

public class RejectClickListener implements DialogInterface.OnClickListener{
    public final ConsentDialogSubscriber subscriber;
    public final ObservableEmitter emitter;
    public RejectClickListener(ConsentDialogSubscriber subscriber,final  ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceStore preferences = subscriber.consentManager.getPreferences(subscriber.activity);
        // Marking the notice as shown means a later subscription with requireAgreed false answers
        // false without showing the dialog.
        preferences.putBoolean("udc_compliance_has_shown", true);
        preferences.putBoolean("udc_user_has_agreed", false);
        preferences.putBoolean("udc_collection_enabled", false);
        emitter.onNext(false);
        emitter.onComplete();
    }
}
