/*
 * Warns a VIP whose membership ends within seven days, or a user whose membership expired one to
 * three days ago, and offers a button to BeComeVipActivity. show() first filters out: another open
 * prompt, a missing or destroyed Activity, a missing user, an active VIP with subscribe_status 1,
 * and a lifetime "always" expiry. It then fills the texts for whichever of the two cases applies.
 * Each case has its own per-user timestamp key, so each can show at most once a day. The shared
 * DiscountManager flag is set only when the dialog actually shows.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonui.R;
import com.lordavia.commonui.vip.act.BeComeVipActivity;

import preference.PreferenceHelper;
import utils.TimeFormatter;
import promo.DiscountManager;

/**
 * Function: VIP到期提醒弹框
 */
public class VipExpireDialog extends Dialog implements View.OnClickListener {

    /**
     * Looked up in initView and filled by show() just before the dialog appears.
     */
    public TextView expireTimeView;
    public TextView vipExpireView;
    public Context context;

    public VipExpireDialog(Context context) {
        super(context, R.style.unstoppable_dialog);
        // Used by show() for string and color resources and by onClick to start the purchase
        // screen.
        setContext(context);
        initView();
        setOnDismissListener(VipExpireDialog::clearShowingFlag);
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
        setContentView(R.layout.dialog_vip_expire_tip);
        expireTimeView = findViewById(R.id.tip_expire_time);
        vipExpireView = findViewById(R.id.vip_expire_at);
        findViewById(R.id.buy_now).setOnClickListener(this);
        findViewById(R.id.next_time).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buy_now) {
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
        if (!(context instanceof Activity)) return;
        if (((Activity) context).isDestroyed()) return;
        User2 user = NetworkManager.getUserManager().getCurrentUser();
        if (user == null) return;
        // An active VIP with subscribe_status 1 gets no warning, and any other status falls
        // through to the checks below.
        if (NetworkManager.getUserManager().isVipActive()) { // 当前为订阅状态
            if (user.getSubscribe_status() == 1) return;
        }
        String expire = NetworkManager.getUserManager().getCurrentUser().getExpired_at();
        // 终生VIP不提示
        if (!TextUtils.isEmpty(expire) && expire.equals("always"))
            return;
        // Only timestamps containing "T" are formatted into the expiry line; otherwise that view
        // keeps its layout text.
        if (!TextUtils.isEmpty(expire) && expire.contains("T")) {
            expireTimeView.setText(context.getString(R.string.vip_expire, TimeFormatter.formatTime(expire)));
        }

        // For example, a VIP with 3 valid days gets the day_after text with "3", and one with 0
        // gets the today text.
        if (user.isVip() && user.getValid_days() <= 7) {
            String dayText =  "";
            if(user.getValid_days()==0){
                dayText = context.getString(R.string.today);
            }else{
                dayText = context.getString(R.string.day_after,String.valueOf(user.getValid_days()));
            }
            String vipExpire = context.getString(R.string.vip_expire_renew_tip,dayText);
            SpannableString spannableString = new SpannableString(vipExpire);
            spannableString.setSpan(new AbsoluteSizeSpan(22,true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //设置字体大小为22sp
            // Characters at index 4 and 5 are enlarged to 30sp and colored whatever the length of
            // the day text. The formatted text needs at least six characters, or setSpan throws.
            spannableString.setSpan(new AbsoluteSizeSpan(30,true), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //设置字体大小为30sp
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dialog_vip_expire_tip)), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置字体颜色
            vipExpireView.setText(spannableString);

            long cur = System.currentTimeMillis();
            long lastTime = PreferenceHelper.getInstance().getLong("KEY_DIALOG_VIP_EXPIRED_LAST_TIME_BEFORE" + user.getId());
            // Strictly more than 86,400,000 ms must pass here, unlike the >= used by the other
            // prompts. Within a day, show() returns without showing.
            if (cur - lastTime > 24 * 60 * 60 * 1000)
                PreferenceHelper.getInstance().putLong("KEY_DIALOG_VIP_EXPIRED_LAST_TIME_BEFORE" + user.getId(), System.currentTimeMillis());
            else return;
        } else if (user.getValid_days() < 0 && user.getValid_days() >= -3) { // VIP过期后三天
            // The negative day count is negated for display, so -2 shows as "2".
            String vipExpire = context.getString(R.string.vip_has_expired_tip,String.valueOf(-user.getValid_days()));
            vipExpireView.setText(vipExpire);
            long cur = System.currentTimeMillis();
            long lastTime = PreferenceHelper.getInstance().getLong("KEY_DIALOG_VIP_EXPIRED_LAST_TIME_AFTER" + user.getId());
            if (cur - lastTime > 24 * 60 * 60 * 1000)
                PreferenceHelper.getInstance().putLong("KEY_DIALOG_VIP_EXPIRED_LAST_TIME_AFTER" + user.getId(), System.currentTimeMillis());
            else return;
        } else { // VIP还没到期,或者应该提示过了
            // This is reached for VIPs with more than seven days left and for non-VIPs whose day
            // count is 0 or more or below -3.
            return;
        }
        // This is reached only after one branch has stored its timestamp, so a shown dialog is
        // always recorded.
        super.show();
        DiscountManager.updateDialogShowing = true;   // 标记弹框正在显示,避免其他弹框在此期间弹出
    }
}
