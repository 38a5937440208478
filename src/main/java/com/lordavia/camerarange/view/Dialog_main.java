/*
 * Offers two measurement choices and a cancel button. Each choice dismisses this dialog and opens
 * another: Mydialog_short for the short layout and Mydialog for the long one. The fragment is its
 * own click listener and tells the three views apart by id in onClick.
 */
package com.lordavia.camerarange.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lordavia.camerarange.R;

public class Dialog_main extends DialogFragment implements View.OnClickListener {
    public View contentView;
    public LinearLayout shortLayout;
    public LinearLayout longLayout;
    public Button cancelButton;

    public final void bindListeners() {
        shortLayout.setOnClickListener(this);
        longLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Must run before bindListeners, which attaches listeners to these fields.
     */
    public final void initViews() {
        shortLayout = (LinearLayout) contentView.findViewById(R.id.layout_mesure_short);
        longLayout = (LinearLayout) contentView.findViewById(R.id.layout_mesure_long);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel_main);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_mesure_short) {
            // Dismissed before the next dialog is shown on the same fragment manager, so the two
            // dialogs are not stacked.
            getDialog().dismiss();
            Mydialog_short myDialog = new Mydialog_short();
            myDialog.show(getFragmentManager(), "mydialog_short");
        } else if (v.getId() == R.id.layout_mesure_long) {
            getDialog().dismiss();
            Mydialog myDialog = new Mydialog();
            myDialog.show(getFragmentManager(), "mydialog");
        } else if (v.getId() == R.id.btn_cancel_main) {
            getDialog().dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_main, null);
        // The order matters because bindListeners would hit null views without initViews.
        initViews();
        bindListeners();
        builder.setView(contentView);
        return builder.create();
    }
}
