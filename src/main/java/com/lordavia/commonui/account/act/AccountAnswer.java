package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonui.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The answer to an account screen's request, sent while its loading layout shows: the layout
 * hides when it comes; code 0 goes to onSuccess, any other code to onRefused, which shows the
 * server's message (unknown_error without one); a failed request shows reg_break.
 */
abstract class AccountAnswer<T> implements Observer<ResponseResult<T>> {
    private final Activity activity;
    private final View loadingLayout;

    AccountAnswer(Activity activity, View loadingLayout) {
        this.activity = activity;
        this.loadingLayout = loadingLayout;
    }

    abstract void onSuccess(ResponseResult<T> result);

    /**
     * A screen overrides this for the codes it has its own text for.
     */
    void onRefused(ResponseResult<T> result) {
        showMessage(activity, result.getMsg(), R.string.unknown_error);
    }

    /**
     * The server's message, or the fallback text when it sent none.
     */
    static void showMessage(Context context, String msg, int fallback) {
        if (TextUtils.isEmpty(msg)) {
            Toast.makeText(context, fallback, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(ResponseResult<T> result) {
        loadingLayout.setVisibility(View.GONE);
        if (result.getCode() == 0) {
            onSuccess(result);
        } else {
            onRefused(result);
        }
    }

    @Override
    public void onError(Throwable e) {
        loadingLayout.setVisibility(View.GONE);
        Toast.makeText(activity, R.string.reg_break, Toast.LENGTH_LONG).show();
        String screen = activity.getClass().getSimpleName();
        Log.e(screen, screen + " onError.", e);
    }

    @Override
    public void onComplete() {
    }
}
