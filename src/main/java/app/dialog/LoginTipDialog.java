/*
 * Prompts a user who is not logged in to log in, at most once a day and never on the first app
 * start. The login button hands off to the user manager's login flow with this dialog's context,
 * and the other button just closes. Visibility is coordinated with the other prompts through
 * DiscountManager.updateDialogShowing, which show() sets and the dismiss listener clears.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonui.R;

import preference.PreferenceHelper;
import promo.DiscountManager;

/**
 * Function: 登陆提示弹框
 */
public class LoginTipDialog extends Dialog implements View.OnClickListener{
    public Context context ;


    public LoginTipDialog(Context context) {
        super(context, R.style.unstoppable_dialog);
        // The context is kept for onClick, where it is passed to login().
        setContext(context);
        initView();
        setOnDismissListener(LoginTipDialog::clearShowingFlag);
    }

    /**
     * 清除更新弹框显示标记
     */
    public static void clearShowingFlag(DialogInterface dialog) {
        DiscountManager.updateDialogShowing = false;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void initView() {
        setContentView(R.layout.dialog_login_tip);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.next_time).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login) {
            NetworkManager.getUserManager().login(context);
            // The dialog closes right after the login flow is started and does not wait for its
            // result.
            dismiss();
        }
        else if (id == R.id.next_time) {
            dismiss();
        }
    }

    @Override
    public void show() {
        // 当前有弹框显示则不显示新弹框
        if (DiscountManager.updateDialogShowing) return;
        long cur = System.currentTimeMillis();
        // This key is not tied to a user, unlike the per-user keys of the VIP prompts.
        long lastTime = PreferenceHelper.getInstance().getLong("KEY_DIALOG_LOGIN_LAST_TIME");
        // 非首次启动且未登录
        if (!PreferenceHelper.getInstance().getBoolean("KEY_IS_FIRST_START_APP", true) && !NetworkManager.getUserManager().isLoggedIn()) {
            // A full day, 24*60*60*1000 = 86,400,000 ms, must pass since the stored time, and the
            // product fits in an int.
            if (cur - lastTime >= 24 * 60 * 60 * 1000) {
                // The new time is saved before showing, so the next day's window starts from this
                // prompt.
                PreferenceHelper.getInstance().putLong("KEY_DIALOG_LOGIN_LAST_TIME", System.currentTimeMillis()); // 存储弹框弹框时间
                super.show();
                DiscountManager.updateDialogShowing = true;   // 标记弹框正在显示,避免其他弹框在此期间弹出
            }

        }
    }
}
