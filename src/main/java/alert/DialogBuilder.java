package alert;

import android.content.Context;

import dialog.ConfirmDialog;

/**
 * The two-button question of the main screen (AR not supported); the same dialog as ConfirmDialog.
 */
public class DialogBuilder extends ConfirmDialog {

    public DialogBuilder(Context context) {
        super(context);
    }
}
