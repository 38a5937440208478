package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordavia.camerarange.R;

/**
 * Why the app asks for permissions: HTML text in a scrolling view, with the buttons of
 * AlertDialog.Builder.
 */
public class TipDialogBuilder extends AlertDialog.Builder {
    private final TextView messageView;

    public TipDialogBuilder(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.tip_dlg, null);
        messageView = contentView.findViewById(R.id.alertMessage);
        setView(contentView);
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        messageView.setText(Html.fromHtml(String.valueOf(message)));
        return this;
    }
}
