/*
 * Lets the user set a person's height in centimetres on a Measure_heightview ruler, with the value
 * mirrored in a text label. The starting value is the saved "height_man", or 170 when that is 0.
 * Moving the ruler updates the field and the label, and OK passes the height to the host
 * activity's HeightConfirmListener before saving it. Cancel leaves the saved value unchanged.
 */
package com.lordavia.camerarange.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordavia.camerarange.R;

import ui.graphics.DisplayUtils;
import util.PrefUtil;

public class Dialog_camera2_change extends DialogFragment {
    public View contentView;
    /**
     * Default height in cm, also used when the saved value is 0.
     */
    public int height = 170;
    public TextView heightText;
    public Measure_heightview heightView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        contentView = inflater.inflate(R.layout.dialog_camera2, null);
        heightText = (TextView) contentView.findViewById(R.id.tv_camera2_inputheight);
        heightView = (Measure_heightview) contentView.findViewById(R.id.dialog_camera_measure);
        if (PrefUtil.getInt("height_man") == 0) {
            height = 170;
        } else {
            height = PrefUtil.getInt("height_man");
        }

        heightText.setText(height + "cm");
        heightView.setParam(DisplayUtils.dpToPx(10), // 起始高度x1 箭头宽度
                DisplayUtils.dpToPx(32),
                DisplayUtils.dpToPx(24), // 起始高度y1 箭头高度
                DisplayUtils.dpToPx(14),
                DisplayUtils.dpToPx(9), // 小刻度线高度
                DisplayUtils.dpToPx(24));// 单位"cm"的text大小
        // The ruler spans 20 to 200 cm in steps of 1, starting at the restored height.
        heightView.setValueRange(height, // 初始值
                20, // 最小值
                200, // 最大值
                1); // 最小刻度，精确1
        heightView.setValueChangeListener(new Measure_heightview.HeightValueListener() {
            @Override
            public void onValueChanged(float value) {
                // The cast truncates toward zero, so 171.9 becomes 171.
                height = (int) value;
                heightText.setText(height + "cm");
            }
        });

        builder.setView(contentView)
                // Add action buttons
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The host activity must implement HeightConfirmListener, or the cast
                        // throws ClassCastException.
                        HeightConfirmListener listener = (HeightConfirmListener) getActivity();
                        listener.onHeightConfirmed(height);
                        // Saved after the listener call, so a listener that throws leaves the
                        // earlier height stored.
                        PrefUtil.putInt("height_man",height);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    public interface HeightConfirmListener {
        void onHeightConfirmed(int height);
    }
}
