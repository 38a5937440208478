/*
 * Edits the save location name kept under "save_path", which defaults to "Camerarange". initViews
 * shows the current value both in a label built from the old_save format and in an editable field.
 * Confirm stores the field's text, or the current value when the field is blank. Cancel leaves the
 * preference unchanged.
 */
package com.lordavia.camerarange.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lordavia.camerarange.R;

import util.PrefUtil;

public class Dialog_save extends DialogFragment {
    public View contentView;
    public String savePath;
    public TextView oldPathText;
    public EditText pathInput;
    public Button cancelButton;
    public Button sureButton;

    private void bindButtons() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();

            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A blank field stores the earlier value again rather than an empty string. Text
                // made only of spaces is not blank here and is stored as typed.
                if (pathInput.getText().toString().equals("")) {
                    PrefUtil.putString("save_path", savePath);
                } else {
                    PrefUtil.putString("save_path", pathInput.getText().toString());
                }
                dismiss();

            }
        });
    }

    private void initViews() {
        // The second argument is the fallback used when no path has been saved yet.
        savePath = PrefUtil.getString("save_path", "Camerarange");
        String oldpath = String.format(getResources().getString(R.string.old_save), savePath);
        oldPathText = (TextView) contentView.findViewById(R.id.tv_oldsave);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel_save);
        pathInput = (EditText) contentView.findViewById(R.id.edit_save);
        sureButton = (Button) contentView.findViewById(R.id.btn_sure_save);

        pathInput.setText(savePath);
        oldPathText.setText(oldpath);
        // Moves the cursor to the end of the prefilled text, so typing appends to the current
        // path.
        pathInput.setSelection(pathInput.getText().length());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_save, null);
        initViews();
        bindButtons();
        builder.setView(contentView);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
