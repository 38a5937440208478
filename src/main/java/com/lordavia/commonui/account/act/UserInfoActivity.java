/*
 * Shows the signed-in user's profile from the user manager and handles five buttons through one
 * click listener: close, save name, bind phone, log out and delete account. onCreate fills the
 * name field once, while onResume refills the read-only fields on every return, so an unsaved edit
 * to the name survives a trip to the phone-binding screen. The two server calls, renaming and
 * deleting, first show the loading layout and then hand it, with the activity, to an AccountAnswer
 * whose onSuccess runs the follow-up step.
 */
package com.lordavia.commonui.account.act;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;

/**
 * 个人信息: the signed-in user's profile (name, which can be changed, id, phone, e-mail, VIP),
 * binding a phone, logging out and deleting the account.
 */
public class UserInfoActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * The editable name; its text is read only when Save is tapped.
     */
    public EditText nameInput;
    public View loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        nameInput = findViewById(R.id.user_name);
        loadingLayout = findViewById(R.id.load);
        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.save_name).setOnClickListener(this);
        findViewById(R.id.bind_phone).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.delete_account).setOnClickListener(this);
        // The user can be null here; onResume then closes the page before anything else is shown.
        User2 user = NetworkManager.getUserManager().getCurrentUser();
        if (user != null) {
            nameInput.setText(user.getE_name());
        }
    }

    /**
     * Shown again on every return, e.g. after binding a phone.
     */
    @Override
    public void onResume() {
        super.onResume();
        User2 user = NetworkManager.getUserManager().getCurrentUser();
        // There is no signed-in user, for example after logging out or deleting the account, so
        // there is nothing to show.
        if (user == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.user_id)).setText(user.getId());
        ((TextView) findViewById(R.id.user_phone)).setText(TextUtils.isEmpty(user.getMobile()) ? getString(R.string.not_bound) : user.getMobile());
        // The bind button shows only while no phone is bound, so after binding one and coming
        // back, this same check hides it.
        findViewById(R.id.bind_phone).setVisibility(TextUtils.isEmpty(user.getMobile()) ? View.VISIBLE : View.GONE);
        // The VIP line has three cases: a non-VIP user gets vip_none; a VIP with an empty expiry,
        // or one containing "always", gets vip_forever; otherwise only the first 10 characters of
        // the expiry are shown, so a 19-character value is cut to 10 and a shorter one is shown
        // whole.
        String expiry = user.getExpired_at();
        ((TextView) findViewById(R.id.user_vip)).setText(!user.isVip() ? getString(R.string.vip_none)
                : TextUtils.isEmpty(expiry) || expiry.contains("always") ? getString(R.string.vip_forever)
                : getString(R.string.vip_until, expiry.length() > 10 ? expiry.substring(0, 10) : expiry));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.quit) {
            finish();
        } else if (v.getId() == R.id.save_name) {
            // The name is trimmed, so a name of only spaces counts as empty and is never sent.
            String name = nameInput.getText().toString().trim();
            if (name.isEmpty()) {
                Toast.makeText(this, R.string.name_empty, Toast.LENGTH_LONG).show();
                return;
            }
            loadingLayout.setVisibility(View.VISIBLE);
            NetworkManager.getUserManager().updateUserName(name).subscribe(new AccountAnswer<Object>(this, loadingLayout) {
                @Override
                void onSuccess(ResponseResult<Object> result) {
                    Toast.makeText(UserInfoActivity.this, R.string.name_saved, Toast.LENGTH_LONG).show();
                }
            });
        } else if (v.getId() == R.id.bind_phone) {
            startActivity(new Intent(this, PhoneBindActivity.class));
        } else if (v.getId() == R.id.logout) {
            // Local logout needs no server answer, so the page closes at once.
            NetworkManager.getUserManager().logout();
            finish();
        } else if (v.getId() == R.id.delete_account) {
            // Deletion goes through a confirmation dialog: only its positive button calls
            // deleteAccount, and cancel just dismisses it.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_account)
                    .setMessage(R.string.delete_account_confirm)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.delete_account, (dialog, which) -> deleteAccount())
                    .show();
        }
    }

    /**
     * The server deletes the account; the device then forgets the user and its token.
     */
    public void deleteAccount() {
        loadingLayout.setVisibility(View.VISIBLE);
        NetworkManager.getUserManager().destroyAccount().subscribe(new AccountAnswer<Object>(this, loadingLayout) {
            @Override
            void onSuccess(ResponseResult<Object> result) {
                Toast.makeText(UserInfoActivity.this, R.string.account_deleted, Toast.LENGTH_LONG).show();
                // The local logout runs only after the server confirms, so a failed delete leaves
                // the user signed in on the device.
                NetworkManager.getUserManager().logout();
                finish();
            }
        });
    }
}
