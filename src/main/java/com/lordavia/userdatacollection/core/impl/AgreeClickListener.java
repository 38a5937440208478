/*
 * Handles the confirm button of the consent dialog. It records in the shared store that the notice
 * was shown, that the user agreed and that collection is on. It then ends the subscriber's stream
 * with true, either at once or after a settings sync when the subscriber asked for one.
 */
package com.lordavia.userdatacollection.core.impl;

import android.content.DialogInterface;

import consent.ConsentHelper;
import api.PreferenceStore;

import io.reactivex.ObservableEmitter;

/**
 * rx方式获取用户敏感信息收集授权,同意点击回调
 */

public class AgreeClickListener implements DialogInterface.OnClickListener{
    public final ConsentDialogSubscriber subscriber;
    public final ObservableEmitter emitter;


    public AgreeClickListener(final ConsentDialogSubscriber subscriber,final ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceStore preferences = subscriber.consentManager.getPreferences(subscriber.activity);
        preferences.putBoolean("udc_compliance_has_shown", true);
        preferences.putBoolean("udc_user_has_agreed", true);
        preferences.putBoolean("udc_collection_enabled", true);
        // With sync on, the stream is completed later by ConsentSettingCallback, which emits true
        // whether the sync succeeds or fails.
        if(subscriber.syncSetting)
        {
            ConsentHelper.getInstance().loadStatus(subscriber.activity,new ConsentSettingCallback(this));
        }
        else {
            emitter.onNext(true);
            emitter.onComplete();
        }

    }
}
