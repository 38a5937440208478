/*
 * Runs three account actions on one form: asking for an e-mail code, registering or logging in
 * with address and password, and binding an address. onCreate picks the mode once, from whether a
 * user is signed in, and onClick checks the address before any request. The token that
 * sendValidationEmail returns is kept in codeToken and sent with register, so without a code
 * request on this screen the token sent is null. Register, login and bind all answer through
 * ResultObserver, which hides the loading layout and maps the server's codes to texts.
 */
package com.lordavia.commonui.account.act;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.view.AutoComplete;

import java.util.Locale;

import vip.VipChecker;

/**
 * 邮箱: e-mail register (a code sent to the address) and login. Opened while a user is signed in
 * (a third-party login without a phone), it binds the address to that account instead.
 */
public class EmailActivity extends CommonBaseActivity implements View.OnClickListener {
    /** Login type of the e-mail account (LoginingInfo, register). */
    public static final int TYPE_EMAIL = 3;

    public AutoComplete emailInput;
    public EditText passwordInput;
    public EditText codeInput;
    public View loadingLayout;
    public CodeCountDown countDown;
    public String codeToken;
    public boolean bindMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        emailInput = findViewById(R.id.email_input);
        passwordInput = findViewById(R.id.password_input);
        codeInput = findViewById(R.id.code_input);
        loadingLayout = findViewById(R.id.load);
        countDown = new CodeCountDown(findViewById(R.id.get_code));
        // Read only here, so signing in while the screen is open does not switch it to binding.
        bindMode = NetworkManager.getUserManager().isLoggedIn();
        // Binding needs only the address; register and login need the rest.
        findViewById(R.id.ll_account).setVisibility(bindMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.bind).setVisibility(bindMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.get_code).setOnClickListener(this);
        findViewById(R.id.register_tv).setOnClickListener(this);
        findViewById(R.id.login_tv).setOnClickListener(this);
        findViewById(R.id.bind).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Stops the cooldown so its ticks don't touch the button after the screen is gone.
        countDown.cancel();
        super.onDestroy();
    }

    public static boolean isValidEmail(String email) {
        int at = email.indexOf('@');
        return at > 0 && email.indexOf('.', at) > at + 1 && !email.endsWith(".");
    }

    @Override
    public void onClick(View v) {
        // Trimmed so stray spaces don't fail the check; the password is taken as typed.
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // Quit is handled before validation, so an empty or bad address still closes the screen.
        if (v.getId() == R.id.quit) {
            finish();
            return;
        }
        if (!isValidEmail(email)) {
            Toast.makeText(this, R.string.correct_email, Toast.LENGTH_LONG).show();
            return;
        }
        if (v.getId() == R.id.get_code) {
            // The language tag goes with the request; a refusal shows the server's message, or
            // code_no when there is none or the request failed (result null).
            countDown.request(NetworkManager.getApiService().sendValidationEmail(email, Locale.getDefault().toLanguageTag()), token -> codeToken = token,
                    result -> AccountAnswer.showMessage(this, result == null ? null : result.getMsg(), R.string.code_no));
        } else if (v.getId() == R.id.register_tv) {
            String code = codeInput.getText().toString();
            // Register needs both a password and the code; codeToken itself is not checked.
            if (password.isEmpty() || code.isEmpty()) {
                Toast.makeText(this, R.string.correct_num, Toast.LENGTH_LONG).show();
                return;
            }
            loadingLayout.setVisibility(View.VISIBLE);
            NetworkManager.getUserManager().register(this, email, password, code, codeToken, TYPE_EMAIL)
                    .subscribe(new ResultObserver());
        } else if (v.getId() == R.id.login_tv) {
            if (password.isEmpty()) {
                Toast.makeText(this, R.string.correct_num, Toast.LENGTH_LONG).show();
                return;
            }
            loadingLayout.setVisibility(View.VISIBLE);
            NetworkManager.getUserManager().loginWith(this, new LoginingInfo(email, password, TYPE_EMAIL))
                    .subscribe(new ResultObserver());
        } else if (v.getId() == R.id.bind) {
            loadingLayout.setVisibility(View.VISIBLE);
            // Binding sends only the address, with no code or password.
            NetworkManager.getUserManager().setEmail(email).subscribe(new ResultObserver());
        }
    }

    /**
     * Register, login and bind answer alike: code 0 closes the screen (the session already holds
     * the user; a binding reloads it).
     */
    private class ResultObserver extends AccountAnswer<Object> {
        ResultObserver() {
            super(EmailActivity.this, loadingLayout);
        }

        @Override
        void onSuccess(ResponseResult<Object> result) {
            // Only bind mode runs VipChecker before closing; register and login go straight to
            // setResult.
            if (bindMode) {
                VipChecker.check(EmailActivity.this);
            }
            setResult(RESULT_OK);
            finish();
        }

        @Override
        void onRefused(ResponseResult<Object> result) {
            // 1000, 1010 and 1111 get this screen's own texts; any other code falls back to the
            // server's message.
            switch (result.getCode()) {
                case 1000:
                    Toast.makeText(EmailActivity.this, R.string.code_past, Toast.LENGTH_LONG).show();
                    break;
                case 1010:
                    Toast.makeText(EmailActivity.this, R.string.email_registered, Toast.LENGTH_LONG).show();
                    break;
                case 1111:
                    Toast.makeText(EmailActivity.this, R.string.login_no, Toast.LENGTH_LONG).show();
                    break;
                default:
                    super.onRefused(result);
            }
        }
    }
}
