package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import appserver.AppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.BindException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric, its host here: boots the application class the manifest
 * declares, then the launcher activity and each screen it opens in turn, and prints what each
 * screen shows with the dialogs over it (the visible views' ids and texts). A dialog that asks
 * (the consent notice) is answered with its positive button, as a user who agrees. Run by the
 * README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static AppServer server;

    /**
     * The app's server stand-in (stubs/appserver) beside the app, on the port of the app's
     * api_base_url setting; one already serving there is used as it is.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        try {
            server = AppServer.start(AppServer.DEFAULT_PORT);
        } catch (BindException e) {
            System.out.println("server: port " + AppServer.DEFAULT_PORT + " in use, using the server there");
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screens = 0; intent != null && screens < 5; screens++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("screen " + name + " is not in the build yet");
                return;
            }
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(1);
            show(name, activity);
            // The screen runs on (ads count down, requests come back) until it opens the next one;
            // a dialog that waits for an answer gets the user's "yes".
            intent = null;
            for (int seconds = 0; seconds < 15 && intent == null && !activity.isFinishing(); seconds++) {
                if (answerDialog()) {
                    settle(1);
                    show(name, activity);
                }
                settle(1);
                intent = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            if (intent == null) {
                intent = Shadows.shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    /**
     * Runs the app for the given seconds of its clock, letting background work come back.
     */
    private static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < 5 * seconds; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Prints the screen and the dialogs over it, as the user sees them.
     */
    private static void show(String name, Activity activity) {
        System.out.println("screen: " + name);
        print(activity.getWindow().getDecorView(), activity.getResources(), "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  dialog over it:");
                print(dialog.getWindow().getDecorView(), activity.getResources(), "    ");
            }
        }
    }

    /**
     * Answers the newest open question dialog with its positive button, as a user who agrees.
     */
    private static boolean answerDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            Button yes = null;
            if (dialog.isShowing() && dialog instanceof android.app.AlertDialog) {
                yes = ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            } else if (dialog.isShowing() && dialog instanceof androidx.appcompat.app.AlertDialog) {
                yes = ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            }
            if (yes != null && yes.isShown()) {
                System.out.println("user taps \"" + yes.getText() + "\"");
                yes.performClick();
                return true;
            }
        }
        return false;
    }

    private static void print(View view, Resources res, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = res.getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = Integer.toHexString(view.getId());
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString().replaceAll("\\s+", " ").trim() : "";
        if (text.length() > 160) {
            text = text.substring(0, 160) + "...";
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                    + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), res, indent + "  ");
            }
        }
    }
}
