/*
 * Lets the user pick a calibration factor with a seek bar and stores it in preferences under
 * "factor". The bar's progress is the factor minus 20. onCreateDialog reads the saved factor,
 * onStart moves the bar to it, and the confirm button writes the bar's value back plus 20.
 * Confirming also resets "position_flag" to 0, which Dialog_adjust_two_check sets to 1.
 */
package com.lordavia.camerarange.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.lordavia.camerarange.R;

import util.PrefUtil;

public class Dialog_adjust_one extends DialogFragment implements View.OnClickListener {
    public View contentView;
    public MySeekBar factorSeekBar;
    public Button cancelButton;
    /**
     * Default used when the stored factor is 0; it places the bar at progress 14.
     */
    public int factor = 34;
    public Button sureButton;

    private void initViews() {
        factorSeekBar = (MySeekBar) contentView.findViewById(R.id.my_seekbar);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel1);
        sureButton = (Button) contentView.findViewById(R.id.btn_sure1);
        // Progress 0..30 maps to factor 20..50; for example, progress 14 gives factor 34.
        factorSeekBar.setMax(30);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sure1) {
            // Adds back the offset of 20 that onStart subtracted.
            PrefUtil.putInt("factor", factorSeekBar.getProgress() + 20);
            PrefUtil.putInt("position_flag", 0);
            new StringBuilder().append(PrefUtil.getInt("position_flag")).append("");
            getDialog().dismiss();
        } else if (v.getId() == R.id.btn_cancel1) {
            getDialog().dismiss();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_setting_adjustone, null);
        if (PrefUtil.getInt("factor") != 0) {
            factor = PrefUtil.getInt("factor");
        }
        initViews();
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        factorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        builder.setView(contentView);
        return builder.create();
    }

    @Override
    public void onStart() {
        // Runs after onCreateDialog has built the views, so factorSeekBar is set; factor 34
        // becomes progress 14. A stored factor outside 20..50 is clamped by the bar to 0..30.
        factorSeekBar.setProgress(factor - 20);
        super.onStart();
    }
}
