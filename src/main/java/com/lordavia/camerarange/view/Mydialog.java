package com.lordavia.camerarange.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lordavia.camerarange.CameraActivity;
import com.lordavia.camerarange.R;

import util.PrefUtil;

/**
 * Entry of the long measure: the same switch and number as the in-camera Dialog_camera_change (a
 * known target height gives the distance, a known distance gives the height), then CameraActivity
 * opens with them. A host activity that implements Callback hears the choice first.
 */
public class Mydialog extends Dialog_camera_change {

    public interface Callback {
        void onResult(boolean isdistance, float value);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_camera1, null);
        initViews();
        builder.setTitle(R.string.long_measure)
                .setView(contentView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startMeasure();
                    }
                }).setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    public final void startMeasure() {
        // Empty input, or text that is no number, falls back to 100, as in Dialog_camera_change.
        if (resultInput.getText().toString().equals("")) {
            result = 100;
        } else {
            try {
                result = Float.parseFloat(resultInput.getText().toString());
            } catch (NumberFormatException e) {
                result = 100;
            }
        }
        PrefUtil.putBoolean("isdistance", distanceMode);
        PrefUtil.putFloat("result", result);
        if (getActivity() instanceof Callback) {
            ((Callback) getActivity()).onResult(distanceMode, result);
        }
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        intent.putExtra("isdistance", distanceMode);
        intent.putExtra("float_progress", result);
        // Which calibration set the factor: 0 the slider, 1 the camera list.
        intent.putExtra("distance_flag", PrefUtil.getInt("position_flag"));
        startActivity(intent);
    }
}
