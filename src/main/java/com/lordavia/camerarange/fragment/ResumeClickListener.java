/*
 * Handles the Resume button of MainFragment's unsupported-AR dialog by routing the tap to
 * selectFeature with position 9.
 */
package com.lordavia.camerarange.fragment;

import android.view.View;

class ResumeClickListener implements View.OnClickListener {

    private final MainFragment fragment;

    ResumeClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MainFragment.handleFeatureClick(fragment, 9);
    }
}
