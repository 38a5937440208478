/*
 * Builds a two-button alert dialog with the dlg_testheight layout as its body and reports the
 * user's choice to the host activity through RequestHeightListener. Both button handlers cast
 * getActivity() to that interface, so the host activity must implement it or a click throws
 * ClassCastException.
 */
package com.lordavia.camerarange.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.lordavia.camerarange.R;

public class Dialog_RequestHeight extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because setView below hands the view to the AlertDialog,
        // which supplies its own container.
        View view = inflater.inflate(R.layout.dlg_testheight, null);
        builder.setTitle(getString(R.string.testheight)).
                setMessage(getString(R.string.fcousonback_top)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                RequestHeightListener listener = (RequestHeightListener) getActivity();
                listener.onCancelRequested();
            }
        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                RequestHeightListener listener = (RequestHeightListener) getActivity();
                listener.onConfirmRequested();
            }
        }).setView(view);
        return builder.create();
    }

    /**
     * The positive button calls onConfirmRequested and the negative button calls
     * onCancelRequested.
     */
    public interface RequestHeightListener {
        void onConfirmRequested();

        void onCancelRequested();
    }
}
