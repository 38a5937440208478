/*
 * Asks for one measured value and a mode chosen with a switch. When the switch is on, the title
 * reads targerheight; when it is off, it reads targerdistance. initViews restores the mode and
 * value from the "isdistance" and "result" preferences. OK parses the input, hands the mode and
 * value to the host's MeasureConfirmListener, then saves them. initViews and bindSwitchListener
 * each attach an equivalent change listener, and the later one replaces the earlier.
 */
package com.lordavia.camerarange.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.lordavia.camerarange.R;

import util.PrefUtil;

public class Dialog_camera_change extends DialogFragment {
    /**
     * Mirrors the switch state: true shows the targerheight title and false shows targerdistance.
     * It is saved as "isdistance" on OK.
     */
    public boolean distanceMode = true;
    public SwitchButton distanceSwitch;
    public View contentView;
    public TextView titleText;
    public EditText resultInput;
    public float result;
    public float spareFloat1 = 0;
    public float spareFloat2 = 0;
    public float spareFloat3 = 0;

    public final void bindSwitchListener() {
        distanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                distanceMode = isChecked;
                if (isChecked) {
                    titleText.setText(R.string.targerheight);
                } else {
                    titleText.setText(R.string.targerdistance);
                }
            }
        });
    }

    public final void initViews() {
        distanceSwitch = (SwitchButton) contentView.findViewById(R.id.switch_camera);
        titleText = (TextView) contentView.findViewById(R.id.tv_camera_title);
        resultInput = (EditText) contentView.findViewById(R.id.et_shownum_camera);
        distanceMode = PrefUtil.getBoolean("isdistance");
        if (distanceMode) {
            // The state is restored before the listener is attached, so the title is set directly
            // here instead of through the listener.
            distanceSwitch.setCheckedImmediatelyNoEvent(true);

            titleText.setText(R.string.targerheight);
        } else {
            distanceSwitch.setCheckedImmediatelyNoEvent(false);
            titleText.setText(R.string.targerdistance);
        }
        distanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                distanceMode = isChecked;
                if (isChecked) {
                    titleText.setText(R.string.targerheight);

                } else {
                    titleText.setText(R.string.targerdistance);
                }
            }
        });
        result = PrefUtil.getFloat("result");
        // The float is shown the way Java prints it, for example 100.0 rather than 100.
        resultInput.setText(result + "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        contentView = inflater.inflate(R.layout.dialog_camera1, null);
        initViews();
        bindSwitchListener();
        builder.setView(contentView)
                // Add action buttons
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Empty input, or text that is no number such as a lone ".", falls back
                        // to 100.
                        if (resultInput.getText().toString().equals("")) {
                            result = 100;
                        } else {
                            try {
                                // parseFloat trims surrounding whitespace and also accepts forms
                                // such as "1e3" or a trailing "f".
                                result = Float.parseFloat(resultInput.getText()
                                        .toString());
                            } catch (NumberFormatException e) {
                                result = 100;
                            }
                        }
                        // The host activity must implement MeasureConfirmListener, or the cast
                        // throws ClassCastException.
                        MeasureConfirmListener listener = (MeasureConfirmListener) getActivity();
                        listener.onMeasureConfirmed(distanceMode, result);
                        PrefUtil.putBoolean("isdistance", distanceMode);
                        // Saved after the callback; the parsed value, or the fallback of 100,
                        // becomes the starting text the next time the dialog opens.
                        PrefUtil.putFloat("result", result);
                    }
                }).setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    public interface MeasureConfirmListener {
        void onMeasureConfirmed(boolean isdistance, float value);
    }
}
