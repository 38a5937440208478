package tasks;

import android.util.Log;

import com.lordavia.commonapi.NetworkManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Runs once after a user's first login (User2.first_login): activates the account on the server
 * (/api/v6/user/activate), after which the server no longer reports it as a first login.
 */
public class FirstLoginTask {
    private static final String TAG = "FirstLoginTask";
    private static FirstLoginTask instance;

    public static synchronized FirstLoginTask getInstance() {
        if (instance == null) {
            instance = new FirstLoginTask();
        }
        return instance;
    }

    public void run() {
        NetworkManager.getApiService().activateUser().subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object result) {
                Log.d(TAG, "FirstLoginTask activated");
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "FirstLoginTask error", e);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
