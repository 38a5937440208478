/*
 * Prompts a logged-in user with no bound phone number to bind one, at most once a day and never on
 * the first app start. The bind button opens PhoneBindActivity and the other button just closes.
 * DiscountManager.updateDialogShowing is shared with the other prompts: show() sets it after
 * showing, and the dismiss listener clears it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonui.R;
import com.lordavia.commonui.account.act.PhoneBindActivity;

import preference.PreferenceHelper;
import promo.DiscountManager;

public class BindPhoneDialog extends Dialog implements View.OnClickListener{

    public BindPhoneDialog(Context context) {
        super(context, R.style.unstoppable_dialog);
        initView();
        // Clearing the shared flag on every dismissal, by button or back key, lets the next prompt
        // show.
        setOnDismissListener(BindPhoneDialog::clearShowingFlag);
    }

    /**
     * 清除更新弹框显示标记
     */
    public static void clearShowingFlag(DialogInterface dialog) {
        DiscountManager.updateDialogShowing = false;
    }

    public final void initView() {
        setContentView(R.layout.dialog_bind_phone);
        findViewById(R.id.go_bind).setOnClickListener(this);
        findViewById(R.id.next_time).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.go_bind) {
            getContext().startActivity(new Intent(getContext(), PhoneBindActivity.class));
            dismiss();
        } else if (id == R.id.next_time) {
            dismiss();
        }
    }

    @Override
    public void show() {
        // 当前有弹框显示则不显示新弹框
        if (DiscountManager.updateDialogShowing) return;
        User2 user = NetworkManager.getUserManager().getCurrentUser();
        if (user == null) return;
        if (!TextUtils.isEmpty(user.getMobile())) return;//绑定了手机号
        // VIPs with seven or fewer days left are skipped here, since VipExpireDialog warns about
        // that range.
        if (!user.isVip() || user.getValid_days() > 7) { // 非VIP或者剩余超过一周
            long cur = System.currentTimeMillis();
            long lastTime = PreferenceHelper.getInstance().getLong("KEY_DIALOG_BIND_LAST_TIME");
            // The first-start flag defaults to true, so with no stored value the prompt stays
            // hidden. The gap is 24*60*60*1000 = 86,400,000 ms, one day, which fits in an int.
            if (!PreferenceHelper.getInstance().getBoolean("KEY_IS_FIRST_START_APP", true) && cur - lastTime >= 24 * 60 * 60 * 1000) {
                // The time is saved before showing, so the next one-day window starts from this
                // prompt.
                PreferenceHelper.getInstance().putLong("KEY_DIALOG_BIND_LAST_TIME", System.currentTimeMillis()); // 存储弹框弹框时间
                super.show();
                DiscountManager.updateDialogShowing = true;   // 标记弹框正在显示,避免其他弹框在此期间弹出
            }
        }
    }


}
