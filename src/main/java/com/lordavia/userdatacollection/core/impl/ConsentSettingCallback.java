/*
 * Completes the agree path after a settings sync. Success and failure both emit true on the
 * AgreeClickListener's emitter, so the sync outcome never changes the consent answer.
 */
package com.lordavia.userdatacollection.core.impl;

import com.lordavia.userdatacollection.core.consent.ConsentSettingStatus;

import callback.ConsentCallback;

/**
 * 同步设置完成或失败后，均以同意结束授权流程
 */
public class ConsentSettingCallback implements ConsentCallback {
    public final AgreeClickListener agreeListener;

    public ConsentSettingCallback(AgreeClickListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    @Override
    public void onResult(ConsentSettingStatus status) {
        // The status value is not read.
        agreeListener.emitter.onNext(true);
        agreeListener.emitter.onComplete();
    }

    @Override
    public void onFail(String errorMsg) {
        agreeListener.emitter.onNext(true);
        agreeListener.emitter.onComplete();
    }
}
