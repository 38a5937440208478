package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordavia.camerarange.R;

/**
 * The privacy notice shown before first use: its HTML text (with links to the policies) in a
 * scrolling view, and the agree / refuse buttons of AlertDialog.Builder.
 */
public class ComplianceDialogBuilder extends AlertDialog.Builder {
    private final TextView messageView;

    public ComplianceDialogBuilder(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.udc_compliance_dlg, null);
        messageView = contentView.findViewById(R.id.alertMessage);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        setView(contentView);
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        messageView.setText(Html.fromHtml(String.valueOf(message)));
        return this;
    }
}
