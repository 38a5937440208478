/*
 * Builds a message dialog from the dialog_common layout and sends its three clickable views to one
 * listener: the confirm button to onConfirm, and the cancel button and close view both to
 * onCancel. Each handler calls the listener first and dismisses only afterwards, so the listener
 * runs while the dialog is still showing. The forceUpdate flag is set once by setForceUpdate and
 * never cleared. The confirm handler reads it on every click, so it can be set before or after
 * show().
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lordavia.camerarange.R;

/**
 * Title, message, a confirm and a cancel button and a close icon; the buttons report to an
 * UpdateDialogListener and then close the dialog. After setForceUpdate the dialog can't be
 * passed: only the confirm button is left, and it keeps the dialog open.
 */
public class CommonDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final View closeView;
    private final Button confirmButton;
    private final Button cancelButton;
    private UpdateDialogListener listener;
    private boolean forceUpdate;

    public interface UpdateDialogListener {
        void onConfirm();

        void onCancel();
    }

    public CommonDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView; Android refuses a feature
        // request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        titleView = findViewById(R.id.common_title);
        messageView = findViewById(R.id.common_message);
        closeView = findViewById(R.id.common_close);
        confirmButton = findViewById(R.id.common_confirm);
        cancelButton = findViewById(R.id.common_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one-argument constructor leaves listener null, so until setDialogListener or
                // a three-argument constructor supplies one, a click only dismisses.
                if (listener != null) {
                    listener.onConfirm();
                }
                // The isShowing check skips dismiss when the listener has already closed the
                // dialog.
                if (!forceUpdate && isShowing()) {
                    dismiss();
                }
            }
        });
        // A single handler is shared by the cancel button and the close view, so both report
        // onCancel. It ignores forceUpdate; setForceUpdate hides both views instead.
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        };
        cancelButton.setOnClickListener(cancel);
        closeView.setOnClickListener(cancel);
    }

    public CommonDialog(Context context, int titleId, UpdateDialogListener listener) {
        this(context);
        // setTitle sets the text and also makes the title view visible, whatever visibility the
        // layout gave it.
        setTitle(titleId);
        setDialogListener(listener);
    }

    public CommonDialog(Context context, String message, UpdateDialogListener listener) {
        this(context);
        setMessage(message);
        setDialogListener(listener);
    }

    public void setDialogListener(UpdateDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // getText keeps any styling in the string resource, which getString would drop.
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonText(int textId) {
        setConfirmText(textId);
    }

    public void setConfirmText(int textId) {
        confirmButton.setText(textId);
    }

    public void setCancelText(int textId) {
        cancelButton.setText(textId);
    }

    public void setForceUpdate() {
        forceUpdate = true;
        cancelButton.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
        // With Back blocked and the cancel and close views gone, the confirm button is the user's
        // only way to act.
        setCancelable(false);
    }
}
