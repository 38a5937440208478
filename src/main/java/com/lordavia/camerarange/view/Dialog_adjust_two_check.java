/*
 * Confirms a camera chosen in Dialog_adjust_two. It loads all CameraInfo records, shows the fields
 * of the one at the saved list position, and on confirm sets "position_flag" to 1 and derives
 * "factor" from the stored "focallength". Dialog_adjust_one writes the same "factor" key by hand
 * and sets the flag back to 0, so the flag records which dialog set the factor last.
 */
package com.lordavia.camerarange.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lordavia.camerarange.R;
import com.lordavia.camerarange.db.xddistance.CameraInfo;
import com.lordavia.camerarange.db.xddistance.CameraInfoImpl;

import java.util.List;

import util.PrefUtil;

public class Dialog_adjust_two_check extends DialogFragment {
    public List<CameraInfo> cameraInfos;
    public int cameraIndex;
    public View layoutView;
    public float focalScale;
    public Button sureButton;
    public Button cancelButton;
    public TextView infoText;

    private void bindButtons() {
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtil.putInt("position_flag", 1);
                // The factor comes from the "focallength" preference, not from the camera record
                // shown in the dialog.
                focalScale = PrefUtil.getFloat("focallength");
                StringBuilder sb = new StringBuilder();
                sb.append(cameraIndex);
                sb.append("zzzz");
                sb.append(focalScale);
                sb.append("mm");
                // Map the stored focal length to a calibration factor
                if (focalScale == 0) {
                    // A focal length of exactly 0 gets factor 34, the same default that
                    // Dialog_adjust_one uses.
                    PrefUtil.putInt("factor", 34);
                } else if (focalScale > 0 && focalScale < 3.80F) {
                    PrefUtil.putInt("factor", 32);
                } else if (3.80F <= focalScale && focalScale <= 4.26F) {
                    // Each band is closed at its upper end. For example, 4.26 gives 33, 4.30 gives
                    // 34, 4.60 gives 35 and 4.76 gives 36.
                    PrefUtil.putInt("factor", 33);
                } else if (4.26F < focalScale && focalScale <= 4.42F) {
                    PrefUtil.putInt("factor", 34);
                } else if (4.42F < focalScale && focalScale <= 4.60F) {
                    PrefUtil.putInt("factor", 35);
                } else if (4.6F < focalScale && focalScale <= 4.76F) {
                    PrefUtil.putInt("factor", 36);
                } else if (focalScale >= 4.76F) {
                    // A value of exactly 4.76 is caught by the branch above, so this branch only
                    // receives larger values.
                    PrefUtil.putInt("factor", 37);
                }
                // A negative focal length matches no branch, so "factor" keeps its previous value
                // while "position_flag" is still set to 1.
                getDialog().dismiss();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // This is the list position saved by Dialog_adjust_two. List.get below throws
        // IndexOutOfBoundsException if it falls outside findAll()'s result.
        cameraIndex = PrefUtil.getInt("two_check_postion");
        layoutView = inflater.inflate(R.layout.layout_check, null);
        infoText = (TextView) layoutView.findViewById(R.id.tv_list_item);
        sureButton = (Button) layoutView.findViewById(R.id.btn_sure);
        cancelButton = (Button) layoutView.findViewById(R.id.btn_cancel);
        // The list is reloaded each time the dialog is created, and cameraIndex indexes into it
        // directly.
        cameraInfos = CameraInfoImpl.getInstance(getActivity()).findAll();
        // Fills the itemdata format with seven fields of the chosen record; the focal parameter
        // gets a period appended as text.
        String iteminfo = String.format(getResources().getString(R.string.itemdata), cameraInfos.get(cameraIndex).getType(), cameraInfos.get(cameraIndex).getScale(),
                cameraInfos.get(cameraIndex).getDia(), cameraInfos.get(cameraIndex).getDiagonal(), cameraInfos.get(cameraIndex).getWidth(),
                cameraInfos.get(cameraIndex).getHeight(), cameraInfos.get(cameraIndex).getFocalparameter() + ".");
        infoText.setText(iteminfo);
        bindButtons();
        builder.setView(layoutView);
        return builder.create();
    }
}
