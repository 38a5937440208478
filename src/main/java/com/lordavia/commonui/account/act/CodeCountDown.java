package com.lordavia.commonui.account.act;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonui.R;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * The 60 s cooldown of a "get code" button after a code was sent: the button shows the seconds
 * left and can't be tapped until the end.
 */
class CodeCountDown extends CountDownTimer {
    private final TextView button;

    CodeCountDown(TextView button) {
        super(60000, 1000);
        this.button = button;
    }

    /**
     * Asks the server for a code: its token goes to sent and the cooldown starts; any other answer
     * (null after an error) goes to refused and the button can be tapped again.
     */
    void request(Observable<ResponseResult<String>> call, Consumer<String> sent, Consumer<ResponseResult<String>> refused) {
        sending();
        call.subscribe(result -> {
            if (result.getCode() == 0) {
                sent.accept(result.getData());
                start();
            } else {
                reset();
                refused.accept(result);
            }
        }, e -> {
            reset();
            Log.e("CodeCountDown", "get code onError.", e);
            refused.accept(null);
        });
    }

    /**
     * While the request is on its way.
     */
    void sending() {
        button.setTextColor(Color.parseColor("#676970"));
        button.setClickable(false);
        button.setText(R.string.send_in);
    }

    /**
     * The request failed: the button can be tapped again.
     */
    void reset() {
        button.setTextColor(Color.parseColor("#FFBE32"));
        button.setClickable(true);
        button.setText(R.string.get_code);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        button.setText("(" + millisUntilFinished / 1000 + ") ");
    }

    @Override
    public void onFinish() {
        reset();
    }
}
