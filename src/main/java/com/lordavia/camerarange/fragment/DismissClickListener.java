/*
 * Handles the cancel button of the unsupported-AR dialog that MainFragment builds; a tap only
 * dismisses the DialogBuilder handed to the constructor.
 */
package com.lordavia.camerarange.fragment;

import android.view.View;

import alert.DialogBuilder;

class DismissClickListener implements View.OnClickListener {

    private final MainFragment fragment;
    private final DialogBuilder dialog;

    DismissClickListener(MainFragment fragment, DialogBuilder dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
