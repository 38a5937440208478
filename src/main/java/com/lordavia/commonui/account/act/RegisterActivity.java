/*
 * Runs a phone-number registration screen: the user asks for an SMS verification code, fills in
 * password, confirmation and code, accepts the terms and submits, and on success the activity ends
 * with RESULT_OK. onCreate inflates the layout, then bindViews looks up views and wires clicks,
 * and only after that initListeners attaches text watchers and editor actions, because both read
 * the view fields. The captcha request stores the returned data in sessionToken, which submit
 * later sends along with the form values. While a registration is pending, canGoBack is false; it
 * blocks back navigation and repeated submits from the confirmation field, and setEnabled(true)
 * clears it when the request answers.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.userdatacollection.core.impl.ConsentManager;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import logging.AppLogger;

import api.ConsentService;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * 注册界面
 */
public class RegisterActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * 获取编辑框的电话号码
     */
    public EditText phoneInput;
    /**
     * 编辑框的密码
     */
    public EditText passwordInput;
    /**
     * 确认密码
     */
    public EditText passwordConfirmInput;
    /**
     * 验证码
     */
    public EditText codeInput;
    /**
     * 清除
     */
    public ImageButton clearButton;
    /**
     * 注册
     */
    public TextView registerButton;
    /**
     * Its label moves through get_code, send_in, the timer countdown and the timer's reset label;
     * its clickability is what stops a second captcha request while one is in flight or counting
     * down.
     */
    public TextView getCodeButton;
    public boolean codeResponded = false;


    /**
     * Built once in bindViews with a 60 000 ms span and 1 000 ms ticks, and started from
     * sendVerificationCode only after a captcha response takes the success path.
     */
    public SendCodeTimer sendCodeTimer;

    /**
     * Locks the get-code button for the countdown and unlocks it in onFinish, so a new code can
     * only be requested once the span has elapsed.
     */
    public class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setTextColor(Color.parseColor("#676970"));
            getCodeButton.setClickable(false);
            // Integer division drops the fraction: with 45 300 ms left the label reads "(45) ",
            // and the last tick before onFinish can show "(0) ".
            getCodeButton.setText("(" + millisUntilFinished / 1000 + ") ");
        }

        @Override
        public void onFinish() {
            // Restores the highlight colour and clickability; the text becomes the escaped reset
            // label rather than the get_code resource used by the error paths.
            getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
            getCodeButton.setText("\u91cd\u65b0\u83b7\u53d6");
            getCodeButton.setClickable(true);
        }
    }

    /**
     * sessionToken
     */
    public String sessionToken;
    /**
     * 代码类型
     */
    public int codeType = 0;
    /**
     * Holds this activity so the anonymous email listener in onCreate can pass it as the Intent
     * context, since this inside that listener is the listener itself.
     */
    public Activity activity;
    /**
     * 是否 ->可以按返回键
     */
    public boolean canGoBack = true;
    /**
     * 加载
     */
    public LinearLayout loadingLayout;

    public SharedPreferences preferences;
    /**
     * 用户协议，隐私政策
     */
    public TextView userAgreementText, privacyPolicyText;
    /**
     * 是否同意
     */
    public CheckBox agreeCheckBox;

    /**
     * Supplies the user agreement and privacy policy addresses that onClick opens in
     * WebViewActivity for the tv_ua and tv_pp views.
     */
    public final ConsentService urlProvider = new ConsentManager();


    /**
     * Must run after bindViews, because every field it touches is null until then. Focus moves
     * phone, then code, then password, then confirmation, and the phone, password and code
     * watchers each re-run updateRegisterButton so the button tracks the fields.
     */
    private void initListeners() {
        // 编辑框改变监听
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the phone field holds text, and it hides
                // again when the field is emptied by typing or by the clear button.
                if (!s.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                updateRegisterButton();
            }
        });
        phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        //设置事件的监听,手机号框跳到验证码框
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    codeInput.requestFocus();
                }
                // Returning false leaves the action unconsumed, so the platform's own handling of
                // the key still runs after focus is moved.
                return false;
            }
        });

        // 密码状态改变监听
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        //设置事件的监听，密码框密码焦点
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordConfirmInput.requestFocus();

                }
                return false;
            }
        });
        // 验证码状态改变监听
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });
        codeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        //设置事件的监听，验证码点击回车密码框的光标跳转
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.requestFocus();

                }
                return false;
            }
        });
        //  密码确认点击
        passwordConfirmInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs on any editor action from the confirmation field, not only a specific IME
                // action. It applies the same checks, in the same order, as the register button in
                // onClick. Nothing is sent again while a registration is pending.
                if (!canGoBack) {
                    // canGoBack is false only between setEnabled(false) and the network answer, so
                    // this is the pending-request guard.
                    return false;
                }
                // The same rule as updateRegisterButton: exactly 11 characters of phone plus
                // non-empty password and code; the confirmation and the checkbox are checked
                // separately below.
                if (isPhoneValid(phoneInput.getText().toString()) &&
                        !passwordInput.getText().toString().equals("") &&
                        !codeInput.getText().toString().equals("")) {
                    if (passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {
                        if (!agreeCheckBox.isChecked()) {
                            Toast.makeText(RegisterActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
                            return false;
                        }
                        // The form is locked before the request is sent so that a second action
                        // cannot start another registration while this one waits.
                        setEnabled(false);
                        submit();

                    } else {
                        Toast.makeText(RegisterActivity.this, R.string.password_two_no, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, R.string.correct_num, Toast.LENGTH_LONG).show();
                }

                return false;
            }
        });
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        // Every view used elsewhere is looked up here, so this must precede initListeners and any
        // click. The register button starts unclickable and stays so until updateRegisterButton
        // sees valid input.
        privacyPolicyText = findViewById(R.id.tv_pp);
        userAgreementText = findViewById(R.id.tv_ua);
        userAgreementText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        agreeCheckBox = findViewById(R.id.check_agree);
        activity = this;
        loadingLayout = findViewById(R.id.load);
        clearButton = findViewById(R.id.del_reg);
        getCodeButton = findViewById(R.id.get_code);
        passwordInput = findViewById(R.id.password_input);
        passwordConfirmInput = findViewById(R.id.password_input_two);
        codeInput = findViewById(R.id.code_input);
        phoneInput = findViewById(R.id.phone_input);
        agreementCheckImage = findViewById(R.id.is_user_agreement);
        registerButton = findViewById(R.id.register_tv);
        registerButton.setClickable(false);

        sendCodeTimer = new SendCodeTimer(60000, 1000);
        clearButton.setVisibility(View.GONE);
        findViewById(R.id.user_agreement).setOnClickListener(this);//用户协议
        clearButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);//注册
        getCodeButton.setOnClickListener(this);
        phoneInput.setOnClickListener(this);//手机号
        codeInput.setOnClickListener(this);//验证码
        passwordInput.setOnClickListener(this);//密码
        findViewById(R.id.quit).setOnClickListener(this);//退出
        findViewById(R.id.login).setOnClickListener(this);//登录
        findViewById(R.id.is_user_agreement).setOnClickListener(this);
    }

    /**
     * 设置enabled
     *
     * @param enabled
     */
    private void setEnabled(boolean enabled) {
        // Locking sets canGoBack false, disables the phone, password and clear controls, swaps the
        // register label and shows the loading overlay. Unlocking calls updateRegisterButton
        // instead of force-enabling, so the button comes back only if the fields are still valid.
        if (enabled) {
            updateRegisterButton();
            canGoBack = true;
            registerButton.setText(R.string.register);
            phoneInput.setEnabled(true);
            passwordInput.setEnabled(true);
            clearButton.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
        } else {
            canGoBack = false;
            registerButton.setEnabled(false);
            registerButton.setClickable(false);
            registerButton.setText(R.string.register_send);
            phoneInput.setEnabled(false);
            passwordInput.setEnabled(false);
            clearButton.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断电话号码有效
     *
     * @param phone phone
     * @return {@link Boolean}
     */
    public static boolean isPhoneValid(String phone) {
        // Only the character count is checked: an 11-character value passes, and a 10- or
        // 12-character value fails.
        return phone.length() == 11;
    }

    /**
     * 提交
     */
    private void submit() {
        // Sends the three field values with sessionToken from the last successful captcha
        // response; sessionToken is still null if no code was requested in this activity. The last
        // argument is passed as -1 unchanged.
        NetworkManager.getUserManager().register(RegisterActivity.this, phoneInput.getText().toString(),
                        passwordInput.getText().toString(), codeInput.getText().toString(), sessionToken, -1)
                .subscribe(new Observer<ResponseResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        AppLogger.debug("RegisterActivity loadData onSubscribe.");
                    }

                    @Override
                    public void onNext(@NonNull ResponseResult result) {
                        // Unlocks first for every response code, so the form and back key work
                        // again even when the code matches none of the cases.
                        setEnabled(true);
                        switch (result.getCode()) {
                            case 1000:
                                Toast.makeText(RegisterActivity.this, R.string.code_past, Toast.LENGTH_LONG).show();

                                break;
                            case 0:
                                // Code 0 is the only outcome that closes the screen, and RESULT_OK
                                // tells the caller that registration succeeded.
                                setResult(RESULT_OK);
                                finish();
                                break;
                            case 1111:
                                Toast.makeText(RegisterActivity.this, R.string.reg_no, Toast.LENGTH_LONG).show();
                                break;
                            case 1010:
                                Toast.makeText(RegisterActivity.this, R.string.phone_registered, Toast.LENGTH_LONG).show();
                                break;
                            // Any other code only unlocks the form, with no message shown.
                            default:
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A transport or parsing failure unlocks the form and reports the same
                        // reg_no message used for code 1111.
                        setEnabled(true);
                        Toast.makeText(RegisterActivity.this, R.string.reg_no, Toast.LENGTH_LONG).show();
                        AppLogger.error("RegisterActivity loadData onError.", e);
                    }

                    @Override
                    public void onComplete() {
                        AppLogger.debug("RegisterActivity loadData onSubscribe.");
                    }
                });
    }

    /**
     * 更新注册按钮
     */
    private void updateRegisterButton() {
        // Enables the button only for an 11-character phone with non-empty password and code; the
        // password match and agreement are left to the submit paths, which show a toast instead of
        // disabling.
        if (isPhoneValid(phoneInput.getText().toString()) &&
                !passwordInput.getText().toString().equals("") &&
                !codeInput.getText().toString().equals("")) {
            registerButton.setEnabled(true);
            registerButton.setClickable(true);
        } else {
            registerButton.setEnabled(false);
            registerButton.setClickable(false);
        }
    }

    /**
     * 发送验证码
     */
    public void sendVerificationCode() {
        // Requests a code for the current phone text with codeType, which stays 0 in this
        // activity. The caller must already have greyed out and locked the button, because every
        // branch here relies on restoring or starting the timer.
        NetworkManager.getApiService().getCaptcha(phoneInput.getText().toString(), codeType)
                .subscribe(new Observer<ResponseResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        AppLogger.debug("RegisterActivity loadData onSubscribe.");
                    }

                    @Override
                    public void onNext(@NonNull ResponseResult result) {
                        // Code 1010 gets its own message and restores the button at once so
                        // another number can be tried.
                        if (result.getCode() == 1010) {
                            getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                            getCodeButton.setClickable(true);
                            getCodeButton.setText(R.string.get_code);
                            Toast.makeText(RegisterActivity.this, R.string.phone_registered, Toast.LENGTH_LONG).show();
                        } else {
                            codeResponded = true;
                            // Success is code 0, or any code whose message is empty: code 5 with
                            // an empty message still starts the countdown, while code 5 with a
                            // non-empty message goes to the failure branch.
                            if (result.getCode() == 0 || TextUtils.isEmpty(result.getMsg())) {
                                if (!TextUtils.isEmpty(result.getMsg())) {
                                    result.getMsg().equals("success");
                                }
                                // Clears any earlier code, because it belongs to a request that
                                // the new token replaces.
                                codeInput.setText("");
                                // This token is what submit later sends, so each new code request
                                // replaces the one used for registration.
                                sessionToken = (String) result.getData();
                                sendCodeTimer.start();
                            } else {
                                // Undoes the greyed send_in state set in onClick so the user can
                                // request again right away.
                                getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                                getCodeButton.setClickable(true);
                                getCodeButton.setText(R.string.get_code);
                                Toast.makeText(RegisterActivity.this, R.string.correct_phone, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed request restores the button without a countdown, so a retry is
                        // possible at once.
                        getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                        getCodeButton.setClickable(true);
                        getCodeButton.setText(R.string.get_code);
                        Toast.makeText(RegisterActivity.this, R.string.code_no, Toast.LENGTH_LONG).show();
                        AppLogger.error("RegisterActivity loadData onError.", e);
                    }

                    @Override
                    public void onComplete() {
                        AppLogger.debug("RegisterActivity loadData onSubscribe.");
                    }
                });
    }

    /**
     * 调度触摸事件
     *
     * @param ev ev
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, a touch outside the focused EditText hides the soft keyboard before
        // normal dispatch. Other actions go straight to the window and then onTouchEvent, the same
        // steps Activity dispatch takes for non-down events.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && isOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // The window's view tree gets the event first; onTouchEvent runs only when no view
        // consumed it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 点击EditText之外，隐藏键盘
     *
     * @param v     v
     * @param event 事件
     * @return 是否点在EditText之外
     */
    public boolean isOutsideEditText(View v, MotionEvent event) {
        // Compares the event with the view's bounds in window coordinates; a focused view that is
        // not an EditText never counts as outside, so tapping elsewhere then leaves the keyboard
        // alone.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Edges count as outside: with left 40 and width 200, right is 240, so x = 240 or x =
            // 40 returns true, while x = 100 inside the vertical range returns false.
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    private boolean canProceed() {
        return true;
    }


    /**
     * 返回键按下
     */
    @Override
    public void onBackPressed() {
        // Ignored while a registration is pending, so leaving cannot drop the in-flight result and
        // the locked form.
        if (!canGoBack) {
            return;
        }
        super.onBackPressed();
        finish();
    }


    /**
     * X是否同意
     */
    public ImageView agreementCheckImage;
    /**
     * Toggled by the is_user_agreement image, which swaps its drawable to match; the submit and
     * captcha checks read agreeCheckBox, not this flag.
     */
    public boolean agreed = true;


    /**
     * 点击
     *
     * @param v v
     */
    @Override
    public void onClick(View v) {
        // One handler for all views that bindViews wired with this, told apart by view id. The
        // captcha and register branches both require the agreement checkbox before any network
        // call.
        if (v.getId() == R.id.quit) {
            finish();//退出
        } else if (v.getId() == R.id.del_reg) {
            phoneInput.setText("");
            clearButton.setVisibility(View.GONE);//删除号码
        } else if (v.getId() == R.id.get_code) {
            if (!canProceed()) {
                return;
            }
            // Phone length is checked before the agreement, so an invalid number shows
            // correct_phone even when the box is unchecked.
            if (isPhoneValid(phoneInput.getText().toString())) {
                if (!agreeCheckBox.isChecked()) {
                    Toast.makeText(RegisterActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
                    return;
                }
                // Locks the button and shows send_in before the request, so taps during the
                // network call do nothing; sendVerificationCode restores or starts the timer.
                getCodeButton.setTextColor(Color.parseColor("#676970"));
                getCodeButton.setClickable(false);
                getCodeButton.setText(R.string.send_in);
                sendVerificationCode();//发送验证码
            } else {
                Toast.makeText(RegisterActivity.this, R.string.correct_phone, Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.register_tv) {
            if (!canProceed()) {
                return;
            }
            if (isPhoneValid(phoneInput.getText().toString()) &&
                    !passwordInput.getText().toString().equals("") &&
                    !codeInput.getText().toString().equals("")) {
                if (passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {
                    if (!agreeCheckBox.isChecked()) {
                        Toast.makeText(RegisterActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
                        return;
                    }
                    setEnabled(false);
                    submit();//提交

                } else {//两次密码不能确认
                    Toast.makeText(RegisterActivity.this, R.string.password_two_no, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(RegisterActivity.this, R.string.correct_num, Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.login) {
            finish();//登录-退出
        } else if (v.getId() == R.id.is_user_agreement) {
            // Flips the flag and its image together so they stay in step; nothing else in the
            // shown code changes either of them.
            if (agreed) {
                agreed = false;
                agreementCheckImage.setImageResource(R.drawable.sex_false);
            } else {
                agreementCheckImage.setImageResource(R.drawable.sex_true);
                agreed = true;
            }

        } else if (v.getId() == R.id.tv_ua) {
            // Both terms links open their address in WebViewActivity, with the address taken from
            // urlProvider at tap time.
            WebViewActivity.start(this, urlProvider.getUserAgreementUrl(this));
        } else if (v.getId() == R.id.tv_pp) {
            WebViewActivity.start(this, urlProvider.getPrivacyPolicyUrl(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Opens the private "User" preference file once per creation and keeps it in preferences.
        preferences = getSharedPreferences("User", MODE_PRIVATE);
        // Views must be bound before initListeners attaches watchers and editor actions to them.
        bindViews();
        initListeners();
        // The email view opens EmailActivity on top of this screen without finishing it, so back
        // returns here.
        findViewById(R.id.email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EmailActivity.class);
                startActivity(intent);
            }
        });
    }


}
