/*
 * Collects feedback text and an optional contact, and submits them through the user manager as an
 * issue of type 0 with an empty image list. submit checks in order: empty text, then login, then
 * sends. The submit button stays disabled while the request runs and is enabled again only by
 * onFailed, since success closes the page.
 */
package com.lordavia.commonui.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.camerarange.R;
import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.ResponseResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * 意见反馈页：the user's text and contact go to the server as a new feedback issue. The server
 * files it under the user, so a logged-out user is sent to log in first.
 */
public class NewFeedBackActivity extends AppCompatActivity {
    /** Issue type of a feedback written on this page. */
    private static final int ISSUE_TYPE_FEEDBACK = 0;

    private EditText contentInput;
    private EditText contactInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feedback);
        contentInput = findViewById(R.id.et_feedback_content);
        contactInput = findViewById(R.id.et_feedback_contact);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    /**
     * Both checks return before any request: empty content shows a toast, and a logged-out user is
     * sent to login with the typed text left in place, so they must tap submit again afterwards.
     */
    private void submit() {
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkManager.getUserManager().isLoggedIn()) {
            Toast.makeText(this, R.string.please_login_first, Toast.LENGTH_SHORT).show();
            NetworkManager.getUserManager().login(this);
            return;
        }
        // Disabling the button keeps a second tap from sending the same feedback twice while the
        // first request is pending.
        findViewById(R.id.btn_submit).setEnabled(false);
        NetworkManager.getUserManager().submitFeedbackWithImages(ISSUE_TYPE_FEEDBACK, content, new ArrayList(),
                contactInput.getText().toString().trim(), "").subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object answer) {
                // Only code 0 counts as success; any other code is handled the same as a network
                // error.
                if (((ResponseResult) answer).getCode() == 0) {
                    Toast.makeText(NewFeedBackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    onFailed();
                }
            }

            @Override
            public void onError(Throwable e) {
                onFailed();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * This is shared by the non-zero-code path and the error path. It re-enables submit so the
     * user can retry with the text still in place.
     */
    private void onFailed() {
        findViewById(R.id.btn_submit).setEnabled(true);
        Toast.makeText(this, R.string.feedback_failed, Toast.LENGTH_SHORT).show();
    }
}
