package com.lordavia.camerarange.fragment;

import android.view.View;

/**
 * Positive button of the AR-unsupported dialog. It proceeds to feature 9 without repeating the
 * support check.
 */
class ResumeClickListener implements View.OnClickListener {

    private final MainFragmentt fragment;

    ResumeClickListener(MainFragmentt fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MainFragmentt.handleFeatureClick(fragment, 9);
    }
}
