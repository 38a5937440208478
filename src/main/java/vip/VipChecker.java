package vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonui.vip.act.BeComeVipActivity;

import account.UserSession;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The VIP check of the screens that ask without going through the account: the signed-in user's
 * VIP state as the server's user data gives it. No store purchase is read in this build, so a
 * signed-out user is never VIP.
 */
public class VipChecker {
    private static final String TAG = "VipChecker";

    /**
     * Refreshes the signed-in user's data, and with it the VIP state, from the server.
     */
    public static void check(Context context) {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        NetworkManager.getUserManager().fetchUserInfo().subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object result) {
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "VipChecker check error", e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public static boolean isVip(Context context) {
        return UserSession.getInstance().isVip();
    }

    /**
     * Opens the VIP page; a signed-out user gets the login screen instead.
     */
    public static void openVip(Activity activity) {
        if (UserSession.getInstance().checkLogin(activity)) {
            activity.startActivity(new Intent(activity, BeComeVipActivity.class));
        }
    }
}
