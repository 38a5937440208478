/*
 * Produces the user's consent answer as an Observable of one Boolean. On subscribe it reads the
 * stored flags and answers at once when the notice was shown before and no new agreement is
 * needed. Otherwise it builds the notice text for the given permissions and shows a non-cancelable
 * dialog. The dialog's two buttons finish the stream through RejectClickListener or
 * AgreeClickListener, which read this object's public fields.
 */
package com.lordavia.userdatacollection.core.impl;

import android.app.Activity;

import com.lordavia.camerarange.R;

import api.PreferenceStore;

import dialog.ComplianceDialogBuilder;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * rx方式获取用户敏感信息收集授权
 */

public class ConsentDialogSubscriber implements ObservableOnSubscribe {
    /**
     * 执行者
     */
    public final ConsentManager consentManager;
    public final Activity activity;
    /**
     * When true, a stored earlier refusal does not count as an answer, and the dialog is shown
     * again.
     */
    public final boolean requireAgreed;
    public final List<String> permissions;
    public final boolean syncSetting;

    public ConsentDialogSubscriber(ConsentManager consentManager,Activity activity, boolean requireAgreed, List<String> permissions,final boolean syncSetting) {
        this.consentManager = consentManager;
        this.activity = activity;
        this.requireAgreed = requireAgreed;
        this.permissions = permissions;
        this.syncSetting = syncSetting;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        PreferenceStore preferences = consentManager.getPreferences(activity);
        boolean agreed = preferences.getBoolean("udc_user_has_agreed", false);
        // 可以使用默认授权或不需要特别同意。
        if (preferences.getBoolean("udc_compliance_has_shown") && (agreed || !requireAgreed)) {
            emitter.onNext(agreed);
            emitter.onComplete();
            return;
        }
        // The notice is built only when the dialog is needed, from the requested permissions.
        String content = consentManager.buildNoticeText(activity, permissions);
        try {
            new ComplianceDialogBuilder(activity)
                .setCancelable(false)
                .setMessage(content)
                .setNegativeButton(R.string.udc_label_cancel, new RejectClickListener(this,emitter))
                .setPositiveButton(R.string.udc_label_confirm, new AgreeClickListener(this,emitter))
                .show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
