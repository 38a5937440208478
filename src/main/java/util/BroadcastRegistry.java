package util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-app broadcasts: the user changes (1 login, 2 user updated, 3 logout, 4 paid) and the
 * discount countdown's ACTION_HIDDEN_COUNT_DOWN_VIEW / ACTION_UPDATE_COUNTDOWN. Every registered
 * receiver gets every intent on the main thread and picks the actions it wants.
 */
public final class BroadcastRegistry {
    /**
     * The user-change action, read under two names by the settings screens.
     */
    public static final String ACTION_USER_UPDATE = "com.lordavia.action.USER_CHANGE";
    public static final String ACTION_USER_REFRESH = ACTION_USER_UPDATE;
    public static final String EXTRA_USER_CHANGE_TYPE = "EXTRA_USER_CHANGE_TYPE";

    private static final List<BroadcastReceiver> receivers = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BroadcastRegistry() {
    }

    public static void register(BroadcastReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void unregister(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Sends the user-change action with the change type in EXTRA_USER_CHANGE_TYPE.
     */
    public static void broadcast(int type) {
        send(new Intent(ACTION_USER_UPDATE).putExtra(EXTRA_USER_CHANGE_TYPE, type));
    }

    public static void notifyChange(int type) {
        broadcast(type);
    }

    public static void sendBroadcast(Intent intent) {
        send(intent);
    }

    public static void send(final Intent intent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : receivers) {
                    receiver.onReceive(PrefUtil.getContext(), intent);
                }
            }
        });
    }
}
