/*
 * Resets a password by phone: get-code asks getCaptcha with CODE_TYPE_RESET and keeps the returned
 * token, then submit sends phone, code, token and the new password to forgetPassword. Both steps
 * check the number with RegisterActivity.isPhoneValid, and submit also needs a non-empty code and
 * password. On success the screen returns the phone to its caller; a code 1000 refusal shows
 * code_past and other refusals the server's message.
 */
package com.lordavia.commonui.account.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;

/**
 * 忘记密码: an SMS code to the account's phone, then a new password. On success the phone goes
 * back to the login screen (RESULT_OK, extra "phone").
 */
public class PhoneForgetPwdActivity extends CommonBaseActivity implements View.OnClickListener {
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
        countDown = new CodeCountDown(findViewById(R.id.get_code));
        findViewById(R.id.get_code).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Stops the cooldown so its ticks don't touch the button after the screen is gone.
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
            // A refusal shows the server's message, falling back to code_no when it sent none or
            // the request failed.
            countDown.request(NetworkManager.getApiService().getCaptcha(phone, CODE_TYPE_RESET), token -> codeToken = token,
                    result -> AccountAnswer.showMessage(this, result == null ? null : result.getMsg(), R.string.code_no));
        } else if (v.getId() == R.id.submit) {
            String code = codeInput.getText().toString();
            String password = passwordInput.getText().toString();
            // All three are required; the password has no length rule here and the token may still
            // be null.
            if (!RegisterActivity.isPhoneValid(phone) || code.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, R.string.correct_num, Toast.LENGTH_LONG).show();
                return;
            }
            loadingLayout.setVisibility(View.VISIBLE);
            // Sent through the API service, not the user manager; onSuccess does not read the
            // returned User2.
            NetworkManager.getApiService().forgetPassword(phone, code, codeToken, password).subscribe(new AccountAnswer<User2>(this, loadingLayout) {
                @Override
                void onSuccess(ResponseResult<User2> result) {
                    Toast.makeText(PhoneForgetPwdActivity.this, R.string.password_reset, Toast.LENGTH_LONG).show();
                    // phone is the value read when submit was tapped, so the caller gets the
                    // number the reset was made for.
                    setResult(RESULT_OK, new Intent().putExtra("phone", phone));
                    finish();
                }

                @Override
                void onRefused(ResponseResult<User2> result) {
                    // Only code 1000 has its own text; any other code shows the server's message
                    // or unknown_error.
                    if (result.getCode() == 1000) {
                        Toast.makeText(PhoneForgetPwdActivity.this, R.string.code_past, Toast.LENGTH_LONG).show();
                    } else {
                        super.onRefused(result);
                    }
                }
            });
        }
    }
}
