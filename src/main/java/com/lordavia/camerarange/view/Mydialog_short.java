/*
 * Lets the user pick their height for the short measure, then opens Camera2Activity. The height
 * starts at 170, or at the stored "height_man" when that is set, and the ruler listener keeps the
 * height field and its label in step. On OK the height is stored first, then the listener is told,
 * then the activity starts with the mode and height as extras. The mode must be set before the
 * dialog is created, because onCreateDialog reads it for the title and the OK handler reads it for
 * the extra.
 */
package com.lordavia.camerarange.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lordavia.camerarange.Camera2Activity;
import com.lordavia.camerarange.R;

import util.PrefUtil;

/**
 * Entry of the short measure: the person's height in cm (the phone's height above the ground) is
 * picked on the ruler, then Camera2Activity opens with it and the mode.
 */
public class Mydialog_short extends DialogFragment {
    /**
     * 0 distance, 1 height; Camera2Activity's "type".
     */
    public int mode;
    /**
     * Starts at 170 and changes only through the stored value or the ruler, so OK always sends a
     * whole number of centimetres.
     */
    public int height = 170;
    /**
     * May stay null, in which case OK only stores the height and starts the activity.
     */
    public OnDialogListener listener;
    public TextView heightText;
    public Measure_heightview heightView;

    public interface OnDialogListener {
        void onConfirm();
    }

    /**
     * Call this before the fragment is shown: the title is chosen from mode when the dialog is
     * built.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(OnDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_camera2, null);
        heightText = (TextView) contentView.findViewById(R.id.tv_camera2_inputheight);
        heightView = (Measure_heightview) contentView.findViewById(R.id.dialog_camera_measure);
        // A stored 0 counts as unset, as in Dialog_camera2_change.
        if (PrefUtil.getInt("height_man") != 0) {
            height = PrefUtil.getInt("height_man");
        }
        heightText.setText(height + "cm");
        // The ruler gets the current height together with 20, 200 and 1, so the ruler opens on the
        // value the label shows.
        heightView.setValueRange(height, 20, 200, 1);
        heightView.setValueChangeListener(new Measure_heightview.HeightValueListener() {
            @Override
            public void onValueChanged(float value) {
                // The cast drops the fraction, so 172.8 becomes 172.
                height = (int) value;
                heightText.setText(height + "cm");
            }
        });
        // Only mode 0 gives the distance title, and any other value gives the height title.
        builder.setTitle(mode == 0 ? R.string.measure_distance : R.string.measure_height)
                .setView(contentView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Stored before the activity starts, so the next dialog opens on this
                        // height.
                        PrefUtil.putInt("height_man", height);
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        Intent intent = new Intent(getActivity(), Camera2Activity.class);
                        intent.putExtra("type", mode);
                        intent.putExtra("height_men", height);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
