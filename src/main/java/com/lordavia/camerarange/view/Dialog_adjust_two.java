/*
 * Shows a list of camera options filled by AdjustTwoAdapter. Picking a row saves its position
 * under "two_check_postion" and replaces this dialog with Dialog_adjust_two_check, which reads
 * that position back in its own onCreateDialog. onCreateDialog must call initViews before
 * bindListeners, because the listeners are attached to views that initViews looks up. Cancel
 * closes the dialog without saving anything.
 */
package com.lordavia.camerarange.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.lordavia.camerarange.R;
import com.lordavia.camerarange.adapter.AdjustTwoAdapter;

import util.PrefUtil;

public class Dialog_adjust_two extends DialogFragment {
    public View contentView;
    public ListView optionList;
    public Button cancelButton;


    private void bindListeners() {
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved before the next dialog is created, because that dialog reads this value
                // while building itself; the value is the adapter's row index.
                PrefUtil.putInt("two_check_postion", position);
                // Dismissed before the follow-up dialog is shown, so the two dialogs are not
                // stacked on screen.
                getDialog().dismiss();
                Dialog_adjust_two_check myDialog_two_check = new Dialog_adjust_two_check();
                myDialog_two_check.show(getFragmentManager(), "two_check");
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }

    private void initViews() {
        optionList = (ListView) contentView.findViewById(R.id.adjust_two_list);
        // 填充数据适配器
        AdjustTwoAdapter adapter = new AdjustTwoAdapter(getActivity());
        // 设置数据适配器
        optionList.setAdapter(adapter);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_setting_adjusttwo, null);
        initViews();
        bindListeners();
        builder.setView(contentView);
        return builder.create();
    }

    @Override
    public void onResume() {
        getDialog();
        super.onResume();
    }
}
