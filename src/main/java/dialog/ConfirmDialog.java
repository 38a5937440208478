/*
 * Shows a title with a positive and a negative button from the dialog_confirm layout. bind gives
 * each button a wrapper click listener that calls the caller's listener and then dismisses. A
 * later setPositiveButton or setNegativeButton call therefore replaces the earlier wrapper rather
 * than adding a second one.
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
 * A question with a positive and a negative button. A button runs its listener, then the dialog
 * closes.
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final Button positiveButton;
    private final Button negativeButton;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleView = findViewById(R.id.confirm_title);
        positiveButton = findViewById(R.id.confirm_positive);
        negativeButton = findViewById(R.id.confirm_negative);
        // Binding null text and a null listener here gives both buttons a dismiss-only handler. A
        // button the caller never configures still closes the dialog and keeps its label from the
        // layout. The cast selects the CharSequence overload.
        setPositiveButton((CharSequence) null, null);
        setNegativeButton((CharSequence) null, null);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        bind(positiveButton, text, listener);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        bind(positiveButton, getContext().getText(textId), listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        bind(negativeButton, text, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        bind(negativeButton, getContext().getText(textId), listener);
    }

    private void bind(Button button, CharSequence text, final View.OnClickListener listener) {
        // A null text leaves the current label in place, so a caller can replace only the
        // listener.
        if (text != null) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Skips dismiss when the caller's listener has already closed the dialog.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }
}
