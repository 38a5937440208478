/*
 * Binds a phone number in two steps on one screen: get-code asks getCaptcha with CODE_TYPE_BIND
 * and keeps the returned token, and bind sends phone, code and that token to setPhone. Both steps
 * check the number with RegisterActivity.isPhoneValid. CodeCountDown owns the button's look and
 * clickability during the request and cooldown, and the anonymous AccountAnswer hides the loading
 * layout and gives codes 1000 and 1010 their own texts.
 */
package com.lordavia.commonui.account.act;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;

/**
 * 绑定手机: binds a phone to the signed-in account with an SMS code (set_phone); the session
 * then holds the updated user.
 */
public class PhoneBindActivity extends CommonBaseActivity implements View.OnClickListener {
    /** get_captcha type of a phone binding. */
    public static final int CODE_TYPE_BIND = 2;

    public EditText phoneInput;
    public EditText codeInput;
    public View loadingLayout;
    public CodeCountDown countDown;
    public String codeToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);
        phoneInput = findViewById(R.id.phone_input);
        codeInput = findViewById(R.id.code_input);
        loadingLayout = findViewById(R.id.load);
        countDown = new CodeCountDown(findViewById(R.id.get_code));
        findViewById(R.id.get_code).setOnClickListener(this);
        findViewById(R.id.bind).setOnClickListener(this);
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
            // Checked before the request, so an invalid number never puts the button into its
            // sending state.
            if (!RegisterActivity.isPhoneValid(phone)) {
                Toast.makeText(this, R.string.correct_phone, Toast.LENGTH_LONG).show();
                return;
            }
            // A refusal with code 1010 shows phone_registered; a failed request (result null) or
            // any other code shows code_no, without the server's message.
            countDown.request(NetworkManager.getApiService().getCaptcha(phone, CODE_TYPE_BIND), token -> codeToken = token,
                    result -> Toast.makeText(this, result != null && result.getCode() == 1010 ? R.string.phone_registered : R.string.code_no, Toast.LENGTH_LONG).show());
        } else if (v.getId() == R.id.bind) {
            String code = codeInput.getText().toString();
            // codeToken is not checked here: binding without a code request on this screen sends a
            // null token.
            if (!RegisterActivity.isPhoneValid(phone) || code.isEmpty()) {
                Toast.makeText(this, R.string.correct_num, Toast.LENGTH_LONG).show();
                return;
            }
            loadingLayout.setVisibility(View.VISIBLE);
            NetworkManager.getUserManager().setPhone(phone, code, codeToken).subscribe(new AccountAnswer<Object>(this, loadingLayout) {
                @Override
                void onSuccess(ResponseResult<Object> result) {
                    Toast.makeText(PhoneBindActivity.this, R.string.phone_bound, Toast.LENGTH_LONG).show();
                    // Closes without setResult, so the caller gets RESULT_CANCELED even after a
                    // successful binding.
                    finish();
                }

                @Override
                void onRefused(ResponseResult<Object> result) {
                    // 1000 shows code_past and 1010 phone_registered; any other code shows the
                    // server's message or unknown_error.
                    if (result.getCode() == 1000) {
                        Toast.makeText(PhoneBindActivity.this, R.string.code_past, Toast.LENGTH_LONG).show();
                    } else if (result.getCode() == 1010) {
                        Toast.makeText(PhoneBindActivity.this, R.string.phone_registered, Toast.LENGTH_LONG).show();
                    } else {
                        super.onRefused(result);
                    }
                }
            });
        }
    }
}
