package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.lordavia.camerarange.R;

/**
 * A spinner with "Loading…" over the screen while a request or a picture save runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Whether Back closes the dialog.
     */
    public void setCancelEnabled(boolean enabled) {
        setCancelable(enabled);
    }
}
