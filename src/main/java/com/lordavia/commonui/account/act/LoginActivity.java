/*
 * Drives a login screen that signs in either by phone number and password or through a third-party
 * SDK login, and reports back to its caller by finishing. Text watchers keep the clear button, the
 * eye button and the login button in step with the two inputs. Both onClick and the password
 * field's keyboard action allow a login only with an 11-character phone, a nonempty password and
 * the agreement box checked. A phone login posts a LoginingInfo through NetworkManager and handles
 * the response in an inline observer; a third-party login first runs LoginManager's SDK flow, maps
 * the mode to a numeric type and posts through the shared loginObserver field. setLoadingState
 * locks the form for each request and unlocks it on failure, and back presses are ignored while it
 * is locked.
 */
package com.lordavia.commonui.account.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.UserAndVipTime;
import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.userdatacollection.core.impl.ConsentManager;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import logging.AppLogger;

import api.ConsentService;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import market.MarketLauncher;

import loginservice.LoginManager;
import loginservice.LoginService;

/**
 * Every clickable view routes to the single onClick below, which branches on the view id.
 */
public class LoginActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * True when no login request is in flight. setLoadingState flips it, onBackPressed returns
     * early while it is false, and the constructor starts it as true.
     */
    public boolean idle;
    public LinearLayout loadingLayout;
    public TextView loginButton;
    public EditText phoneInput;
    public EditText passwordInput;
    public ImageButton deleteButton;
    public ImageButton eyeButton;
    /**
     * Visibility the clear button had in the inflated layout. It is captured in initViews before
     * the button is hidden, so the watchers restore that value instead of forcing VISIBLE.
     */
    public int deleteVisibility;
    /**
     * The eye button's layout visibility, captured and restored the same way.
     */
    public int eyeVisibility;
    public CheckBox agreeCheckBox;
    public TextView userAgreementView;
    public TextView privacyPolicyView;
    /**
     * A single intent reused by the register and forgot-password clicks through setClass. Quit and
     * back replace it with a fresh ThreeLoginActivity intent.
     */
    public Intent intent = new Intent();

    /**
     * Read from EXTRA_SHOW_THREE_LOGIN and true when the extra is absent. When true, the provider
     * buttons are wired; when false, their row is hidden and leaving the screen opens
     * ThreeLoginActivity.
     */
    public boolean showThreeLogin;
    /**
     * Says whether the eye toggle currently shows the password as clear text; only the R.id.eye
     * branch of onClick changes it.
     */
    public boolean passwordVisible = false;
    /**
     * Supplies the user agreement and privacy policy URLs opened by the tv_ua and tv_pp links.
     */
    public final ConsentService agreementUrls = new ConsentManager();

    public LoginActivity() {
        this.idle = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Read before initViews because initViews branches on it.
        showThreeLogin = getIntent().getBooleanExtra("EXTRA_SHOW_THREE_LOGIN", true);
        initViews();
        // Runs after initViews because the listeners use the views that initViews looks up.
        setupInputListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupInputListeners() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty phone field hides both the clear and eye buttons; any text restores the
                // visibilities captured in initViews.
                if (!s.toString().equals("")) {
                    deleteButton.setVisibility(deleteVisibility);
                    eyeButton.setVisibility(eyeVisibility);
                } else {
                    deleteButton.setVisibility(View.GONE);
                    eyeButton.setVisibility(View.GONE);
                }
                // Called on every edit so the login button follows the 11-character phone and
                // nonempty password rule.
                updateLoginButtonState();
            }
        });
        // The listener below moves focus to the password on the next action and returns false, so
        // default handling still runs.
        phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.requestFocus();
                }
                return false;
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This watcher toggles only the eye button; the clear button belongs to the phone
                // field.
                if (!s.toString().equals("")) {
                    eyeButton.setVisibility(eyeVisibility);
                } else {
                    eyeButton.setVisibility(View.GONE);
                }
                updateLoginButtonState();
            }
        });
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Applies the same checks as a login button click, because the keyboard action can
                // fire while the button is disabled. Every branch returns true, which consumes the
                // action.
                if (!isValidPhone(phoneInput.getText().toString()) || passwordInput.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, R.string.correct_num, Toast.LENGTH_LONG).show();
                    return true;
                } else if (!agreeCheckBox.isChecked()) {
                    Toast.makeText(LoginActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
                    return true;
                } else {
                    loginWithPhone();
                }
                return true;
            }
        });
    }

    private void initViews() {
        userAgreementView = findViewById(R.id.tv_ua);
        privacyPolicyView = findViewById(R.id.tv_pp);
        userAgreementView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);

        agreeCheckBox = findViewById(R.id.check_agree);

        loadingLayout = findViewById(R.id.load);
        deleteButton = findViewById(R.id.del_reg);
        eyeButton = findViewById(R.id.eye);
        passwordInput = findViewById(R.id.password_input);
        phoneInput = findViewById(R.id.phone_input);
        loginButton = findViewById(R.id.login_tv);
        // Both visibilities are read here, before the buttons are set to GONE below and at the end
        // of this method.
        deleteVisibility = deleteButton.getVisibility();
        eyeVisibility = eyeButton.getVisibility();
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        phoneInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.reg).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);


        // Each provider button is wired either way, but it is set to VISIBLE only when
        // LoginManager has a service registered for its mode; otherwise it keeps its layout
        // visibility.
        if (showThreeLogin) {
            View thirdTitle = findViewById(R.id.tv_quick_login);
            View wx = findViewById(R.id.login_wx);
            wx.setOnClickListener(this);
            View qq = findViewById(R.id.login_qq);
            qq.setOnClickListener(this);
            View zfb = findViewById(R.id.login_zfb);
            zfb.setOnClickListener(this);
            View huawei = findViewById(R.id.login_hauwei);
            huawei.setOnClickListener(this);
            thirdTitle.setVisibility(View.VISIBLE);
            if (LoginManager.getInstance().getLoginService(LoginMode.Mode.WECHAT) != null) {
                wx.setVisibility(View.VISIBLE);
            }
            if (LoginManager.getInstance().getLoginService(LoginMode.Mode.QQ) != null) {
                qq.setVisibility(View.VISIBLE);
            }
            if (LoginManager.getInstance().getLoginService(LoginMode.Mode.ZHIFUBAO) != null) {
                zfb.setVisibility(View.VISIBLE);
            }
            if (LoginManager.getInstance().getLoginService(LoginMode.Mode.HUAWEI) != null) {
                huawei.setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.llThreeLogin).setVisibility(View.GONE);
        }
        eyeButton.setOnClickListener(this);
        // Starts hidden like the clear button; the watchers show it once either field has text.
        eyeButton.setVisibility(View.GONE);
    }

    /**
     * Only the length is checked, so any 11-character string passes, such as "12345678901" or
     * "abcdefghijk", while "1380013800" (10 characters) fails.
     */
    public static boolean isValidPhone(String phone) {
        return phone.length() == 11;
    }

    /**
     * For example, phone "13800138000" with password "x" enables the button, and clearing the
     * password turns off both enabled and clickable.
     */
    private void updateLoginButtonState() {
        boolean isEnabled = isValidPhone(phoneInput.getText().toString()) &&
                !passwordInput.getText().toString().equals("");
        loginButton.setEnabled(isEnabled);
        loginButton.setClickable(isEnabled);
    }

    /**
     * 跳转到邮箱绑定或手机号绑定界面
     */
    public final void navigateToBindPage() {
        // The choice depends only on MarketLauncher's isHuaweiIntl flag: true opens EmailActivity
        // and false opens PhoneBindActivity.
        if (MarketLauncher.getInstance().isHuaweiIntl()) {
            startActivity(new Intent(LoginActivity.this, EmailActivity.class));
        } else {
            startActivity(new Intent(LoginActivity.this, PhoneBindActivity.class));
        }
    }

    /**
     * With ready false, it shows the loading overlay and locks the inputs while a request runs;
     * with ready true, it restores the idle form. Every failure and error path of both logins
     * calls it with true; success paths finish the activity instead.
     */
    public void setLoadingState(boolean ready) {
        if (ready) {
            // The button state is recomputed from the inputs rather than simply enabled, so a
            // still-invalid form stays disabled after a failed login.
            updateLoginButtonState();
            loginButton.setText(R.string.login);
            phoneInput.setEnabled(true);
            passwordInput.setEnabled(true);
            deleteButton.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
            idle = true;
        } else {
            loginButton.setEnabled(false);
            loginButton.setClickable(false);
            loginButton.setText(R.string.login_send);
            phoneInput.setEnabled(false);
            passwordInput.setEnabled(false);
            deleteButton.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
            idle = false;
        }
    }

    /**
     * Returns true when the event lies outside v's bounds and false for any view that is not an
     * EditText. Bounds are window coordinates with exclusive edges: a field at (40, 200) sized
     * 300x60 spans x 40..340 and y 200..260, so a touch at (100, 230) returns false, while (100,
     * 300) or x exactly 40 returns true.
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left
                    && event.getX() < right
                    && event.getY() > top
                    && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Locks the form and posts the phone and password. Code 0 returns RESULT_OK and closes the
     * screen. Codes 4444 and 1111, any other code and a transport error all unlock the form with a
     * toast: 4444 and the default show the server message (the default falls back to unknown_error
     * when the message is empty), 1111 shows login_no, and an error shows reg_break.
     */
    public final void loginWithPhone() {
        setLoadingState(false);
        LoginingInfo information = new LoginingInfo(phoneInput.getText().toString(), passwordInput.getText().toString(), -1);
        NetworkManager.getUserManager().loginWith(this, information)
                .subscribe(new Observer<ResponseResult<UserAndVipTime>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        AppLogger.debug("LoginActivity onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<UserAndVipTime> result) {
                        switch (result.getCode()) {
                            case 0:
                                // The form is not unlocked here because the activity is closing.
                                setResult(RESULT_OK);
                                finish();
                                break;
                            case 4444:
                                setLoadingState(true);
                                Toast.makeText(LoginActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
                                break;
                            case 1111:
                                setLoadingState(true);
                                Toast.makeText(LoginActivity.this, R.string.login_no, Toast.LENGTH_LONG).show();
                                break;
                            default:
                                setLoadingState(true);
                                if (!TextUtils.isEmpty(result.getMsg())) {
                                    Toast.makeText(LoginActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(LoginActivity.this, R.string.unknown_error, Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        setLoadingState(true);
                        Toast.makeText(LoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG).show();
                        AppLogger.exception("LoginActivity onError.", e);
                    }

                    @Override
                    public void onComplete() {
                        AppLogger.debug("LoginActivity onSubscribe.");
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, a tap outside the focused EditText hides the soft keyboard, and the
        // event still goes through the normal super dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && isTouchOutside(v, ev)) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions skip super and go straight to the window's view hierarchy, falling back to
        // onTouchEvent only when no view consumed them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public final void loginWithThirdParty(LoginResult.ThreeLoginInfo threeLoginInfo) {
        setLoadingState(false);
        // Maps mode to type as WECHAT 1, ZHIFUBAO 2 and HUAWEI 4; QQ and any mode not listed keep
        // the starting value 0.
        int loginType = 0;
        switch (threeLoginInfo.getLoginMode()) {
            case WECHAT:
                loginType = 1;
                break;
            case QQ:
                break;
            case ZHIFUBAO:
                loginType = 2;
                break;
            case HUAWEI:
                loginType = 4;
                break;
        }
        // The isHuaweiIntl flag travels with the SDK's login info, and the response goes to the
        // shared loginObserver instead of an inline observer.
        LoginingInfo loginingInfo = new LoginingInfo(loginType,
                MarketLauncher.getInstance().isHuaweiIntl(),
                threeLoginInfo);
        NetworkManager.getUserManager().loginWith(this, loginingInfo).subscribe(loginObserver);
    }

    /**
     * 处理第三方登录的响应结果
     */
    public Observer<ResponseResult<UserAndVipTime>> loginObserver = new Observer<ResponseResult<UserAndVipTime>>() {
        @Override
        public void onSubscribe(Disposable d) {
            AppLogger.debug("ThreeActivity onSubscribe.");
        }

        @Override
        public void onNext(ResponseResult<UserAndVipTime> result) {
            switch (result.getCode()) {
                case 0:
                    // TextUtils.isEmpty treats a null and an empty mobile number alike. Either one
                    // opens the bind page before this activity finishes.
                    if (TextUtils.isEmpty(result.getData().getUser().getMobile())) {
                        navigateToBindPage();
                    }
                    finish();
                    break;
                case 4444:
                    setLoadingState(true);
                    Toast.makeText(LoginActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
                    break;
                case 1111:
                    setLoadingState(true);
                    Toast.makeText(LoginActivity.this, R.string.login_no, Toast.LENGTH_LONG).show();
                    break;
                default: {
                    setLoadingState(true);
                    if (!TextUtils.isEmpty(result.getMsg())) {
                        Toast.makeText(LoginActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.unknown_error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            setLoadingState(true);
            Toast.makeText(LoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG).show();
            AppLogger.exception("ThreeActivity onErroronError.", e);
        }

        @Override
        public void onComplete() {
            AppLogger.debug("ThreeActivityt onSubscribe.");
        }
    };

    /**
     * Locks the form and hands the mode to LoginManager's SDK flow. SDK success continues into
     * loginWithThirdParty, which keeps the form locked. Any SDK failure unlocks it: codes 201 and
     * 401 show strings from the camerarange resources, code 1 shows login_cancle and logs it, and
     * other codes show reg_break. onError unlocks the form and only logs.
     */
    public final void startSdkLogin(LoginMode.Mode mode) {
        setLoadingState(false);
        LoginManager.getInstance().login(mode, new LoginService.LoginCallback() {
            @Override
            public void onError(int code, String msg) {
                setLoadingState(true);
                AppLogger.error("qqlogin---getCode:" + code + ",getMsg：" + msg);
            }

            @Override
            public void onResult(LoginResult loginResult) {
                if (loginResult.getResult() == LoginResult.Result.SUCCESS) {
                    loginWithThirdParty(loginResult.getLoginInfo());
                } else {
                    setLoadingState(true);
                    if (loginResult.getCode() == 201) {
                        Toast.makeText(LoginActivity.this, com.lordavia.camerarange.R.string.no_wx, Toast.LENGTH_LONG).show();
                    } else if (loginResult.getCode() == 401) {
                        Toast.makeText(LoginActivity.this, com.lordavia.camerarange.R.string.alipay_no, Toast.LENGTH_LONG).show();
                    } else if (loginResult.getCode() == 1) {
                        Toast.makeText(LoginActivity.this, R.string.login_cancle, Toast.LENGTH_LONG).show();
                        AppLogger.info("登录取消");
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Request code 1 is the register screen and code 2 is the forgot-password screen, both started
     * in onClick; results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A successful registration is passed on as RESULT_OK and this screen closes.
            if (requestCode == 1) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 2) {
                // When the forgot-password screen returns a nonempty phone, it fills the field,
                // which also runs the phone watcher, and focus moves to the password.
                String phone = data.getStringExtra("phone");
                if (!TextUtils.isEmpty(phone)) {
                    phoneInput.setText(phone);
                    passwordInput.requestFocus();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while a login is in flight.
        if (!idle) {
            return;
        }
        super.onBackPressed();
        // When this screen was opened without the provider buttons, leaving it returns to
        // ThreeLoginActivity with a slide transition.
        if (!showThreeLogin) {
            intent = new Intent(LoginActivity.this, ThreeLoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Quit applies the slide transition whether or not ThreeLoginActivity is started, and it
        // does not check idle.
        if (v.getId() == R.id.quit) {
            if (!showThreeLogin) {
                intent = new Intent(LoginActivity.this, ThreeLoginActivity.class);
                startActivity(intent);
            }
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            finish();
        } else if (v.getId() == R.id.del_reg) {
            // Clearing the text also runs the phone watcher, which hides the eye button and
            // disables login.
            phoneInput.setText("");
            deleteButton.setVisibility(View.GONE);
        } else if (v.getId() == R.id.eye) {
            // passwordVisible picks the direction of the toggle, and the icon and input type
            // change together so they stay in step.
            if (!passwordVisible) {
                eyeButton.setImageResource(R.drawable.icon_eye_yes);
                // The visible-password variation and a text field with the password variation
                // toggle masking. The cursor is put back at the end after the type change.
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordVisible = true;
            } else {
                eyeButton.setImageResource(R.drawable.icon_eye_no);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordVisible = false;
            }
            passwordInput.setSelection(passwordInput.getText().length());
        } else if (v.getId() == R.id.login_tv) {
            // Uses the same order as the keyboard action: the phone and password format first,
            // then the agreement box.
            if (!isValidPhone(phoneInput.getText().toString()) || passwordInput.getText().toString().equals("")) {
                Toast.makeText(LoginActivity.this, R.string.correct_num, Toast.LENGTH_LONG).show();
            } else if (!agreeCheckBox.isChecked()) {
                Toast.makeText(LoginActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
            } else {
                loginWithPhone();
            }
        } else if (v.getId() == R.id.reg) {
            // The register and forgot-password screens are started for results that
            // onActivityResult handles under codes 1 and 2.
            intent.setClass(LoginActivity.this, RegisterActivity.class);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.forget) {
            intent.setClass(LoginActivity.this, PhoneForgetPwdActivity.class);
            startActivityForResult(intent, 2);
        } else if (v.getId() == R.id.login_wx) {
            // Every provider button needs the agreement box checked; without it, only the up_tip
            // toast appears and no SDK flow starts.
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(LoginActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
            } else {
                startSdkLogin(LoginMode.Mode.WECHAT);
            }
        } else if (v.getId() == R.id.login_qq) {
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(LoginActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
            } else {
                startSdkLogin(LoginMode.Mode.QQ);
            }
        } else if (v.getId() == R.id.login_zfb) {
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(LoginActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
            } else {
                startSdkLogin(LoginMode.Mode.ZHIFUBAO);
            }
        } else if (v.getId() == R.id.login_hauwei) {
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(LoginActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
            } else {
                startSdkLogin(LoginMode.Mode.HUAWEI);
            }
        } else if (v.getId() == R.id.tv_ua) {
            // Both agreement links open in WebViewActivity with URLs from agreementUrls.
            WebViewActivity.start(this, agreementUrls.getUserAgreementUrl(this));
        } else if (v.getId() == R.id.tv_pp) {
            WebViewActivity.start(this, agreementUrls.getPrivacyPolicyUrl(this));
        }
    }
}
