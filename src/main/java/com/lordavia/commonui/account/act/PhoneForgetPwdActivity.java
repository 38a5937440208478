package com.lordavia.commonui.account.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 忘记密码: an SMS code to the account's phone, then a new password. On success the phone goes
 * back to the login screen (RESULT_OK, extra "phone").
 */
public class PhoneForgetPwdActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = "PhoneForgetPwdActivity";
    /** get_captcha type of a password reset. */
    public static final int CODE_TYPE_RESET = 1;

    public EditText phoneInput;
    public EditText codeInput;
    public EditText passwordInput;
    public View loadingLayout;
    public CodeCountDown countDown;
    public String codeToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_forget_pwd);
        phoneInput = findViewById(R.id.phone_input);
        codeInput = findViewById(R.id.code_input);
        passwordInput = findViewById(R.id.password_input);
        loadingLayout = findViewById(R.id.load);
        countDown = new CodeCountDown((TextView) findViewById(R.id.get_code));
        findViewById(R.id.get_code).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        countDown.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        String phone = phoneInput.getText().toString();
        if (v.getId() == R.id.quit) {
            finish();
        } else if (v.getId() == R.id.get_code) {
            if (!RegisterActivity.isPhoneValid(phone)) {
                Toast.makeText(this, R.string.correct_phone, Toast.LENGTH_LONG).show();
                return;
            }
            countDown.request(NetworkManager.getApiService().queryPage(phone, CODE_TYPE_RESET), token -> codeToken = token,
                    result -> showMessage(result == null ? null : result.getMsg(), R.string.code_no));
        } else if (v.getId() == R.id.submit) {
            String code = codeInput.getText().toString();
            String password = passwordInput.getText().toString();
            if (!RegisterActivity.isPhoneValid(phone) || code.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, R.string.correct_num, Toast.LENGTH_LONG).show();
                return;
            }
            loadingLayout.setVisibility(View.VISIBLE);
            NetworkManager.getApiService().submitRecord(phone, code, codeToken, password).subscribe(new Observer<ResponseResult>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(ResponseResult result) {
                    loadingLayout.setVisibility(View.GONE);
                    if (result.getCode() == 0) {
                        Toast.makeText(PhoneForgetPwdActivity.this, R.string.password_reset, Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK, new Intent().putExtra("phone", phone));
                        finish();
                    } else if (result.getCode() == 1000) {
                        Toast.makeText(PhoneForgetPwdActivity.this, R.string.code_past, Toast.LENGTH_LONG).show();
                    } else {
                        showMessage(result.getMsg(), R.string.unknown_error);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(PhoneForgetPwdActivity.this, R.string.reg_break, Toast.LENGTH_LONG).show();
                    Log.e(TAG, "PhoneForgetPwdActivity submit onError.", e);
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    private void showMessage(String msg, int fallback) {
        if (TextUtils.isEmpty(msg)) {
            Toast.makeText(this, fallback, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }
}
