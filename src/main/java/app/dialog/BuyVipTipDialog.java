/*
 * Invites a logged-in non-VIP user who has a bound phone to get VIP, at most once a day per
 * account. The subtitle is set once in initView as 13sp italic text. The purchase button opens
 * BeComeVipActivity and the other button just closes. show() checks, in order: no other prompt is
 * open, a live Activity, a non-VIP user outside the three days after expiry, a bound phone and a
 * day since the last prompt. Only after all of these does it show and set the shared
 * DiscountManager flag, which dismissal clears.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonui.R;
import com.lordavia.commonui.vip.act.BeComeVipActivity;

import preference.PreferenceHelper;
import promo.DiscountManager;

/**
 * Function: 购买VIP提醒弹框
 */
public class BuyVipTipDialog extends Dialog implements View.OnClickListener{
    public Context context ;

    public BuyVipTipDialog(Context context) {
        super(context, R.style.unstoppable_dialog);
        // The context must be stored before initView, which reads a string resource through it.
        setContext(context);
        initView();
        setOnDismissListener(BuyVipTipDialog::clearShowingFlag);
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
        setContentView(R.layout.dialog_buy_vip_tip);
        TextView coupon = findViewById(R.id.get_vip_free);
        findViewById(R.id.next_time).setOnClickListener(this);
        findViewById(R.id.get_it_now).setOnClickListener(this);
        String subTitle = context.getString(R.string.new_user);
        SpannableString spannableString = new SpannableString(subTitle);
        spannableString.setSpan(new AbsoluteSizeSpan(13,true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //设置字体大小 true表示单位是sp
        spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //斜体
        coupon.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.get_it_now) {
            context.startActivity(new Intent(context, BeComeVipActivity.class));
            dismiss();
        } else if (id == R.id.next_time) {
            dismiss();
        }
    }

    @Override
    public void show() {
        // 当前有弹框显示则不显示新弹框
        if (DiscountManager.updateDialogShowing) return;
        // Showing needs a live Activity, so an application context or a destroyed Activity returns
        // without showing.
        if (!(context instanceof Activity)) return;
        if (((Activity) context).isDestroyed()) return;
        User2 user = NetworkManager.getUserManager().getCurrentUser();
        if (user == null) return;
        if (user.isVip()) return;
        // Skips valid days -3 to -1, the three days after expiry that VipExpireDialog covers. For
        // example, -2 returns here, while 5 or -4 go on.
        if (user.getValid_days() >= 0 || user.getValid_days() < -3 ) {
            // Users without a bound phone are left to BindPhoneDialog, which shows only when the
            // mobile is empty.
            if (TextUtils.isEmpty(user.getMobile())) return;//没绑定手机号
            long cur = System.currentTimeMillis();
            // The key ends with the user id, so each account keeps its own once-a-day timer.
            long lastTime = PreferenceHelper.getInstance().getLong("KEY_DIALOG_FREE_VIP_LAST_TIME" + NetworkManager.getUserManager().getUserId());
            // Login and VIP state are read again from the user manager, not from the User2 object
            // checked above.
            if (NetworkManager.getUserManager().isLoggedIn() && !NetworkManager.getUserManager().isVip()) { // 已登录、非VIP
                // A full 86,400,000 ms must have passed since the stored time. The new time is
                // saved before showing.
                if (cur - lastTime >= 24 * 60 * 60 * 1000) {
                    PreferenceHelper.getInstance().putLong("KEY_DIALOG_FREE_VIP_LAST_TIME" + NetworkManager.getUserManager().getUserId(), System.currentTimeMillis());
                    super.show();
                    DiscountManager.updateDialogShowing = true;   // 标记弹框正在显示,避免其他弹框在此期间弹出
                }
            }
        }
    }
}
