package com.lordavia.commonui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the account and VIP screens (login, register, VIP page): a plain AppCompatActivity,
 * without the ads of the measuring screens' BaseActivity.
 */
public class CommonBaseActivity extends AppCompatActivity {
}
