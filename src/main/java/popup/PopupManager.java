package popup;

import android.content.Context;
import android.content.Intent;

import com.lordavia.common.MyApp;
import com.lordavia.commonui.feedback.NewFeedBackActivity;

/**
 * The popups a screen shows on a user's request instead of its own page.
 */
public class PopupManager {

    public interface Popup {
        void show();
    }

    private static PopupManager instance;

    public static synchronized PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    /**
     * A popup waiting to be shown before the screen's own action. The app queues none, so the
     * screens go on to their own action.
     */
    public Popup getPendingPopup() {
        return null;
    }

    /**
     * The feedback form.
     */
    public Popup getFeedbackPopup() {
        return () -> {
            Context context = MyApp.getContext();
            context.startActivity(new Intent(context, NewFeedBackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        };
    }
}
