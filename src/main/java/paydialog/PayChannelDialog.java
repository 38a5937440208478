/*
 * Builds the bottom chooser from pop_pay_select. The constructor shows or hides each channel row
 * together with its divider line, and a tap on a row dismisses the dialog and calls the matching
 * Listener method. Callers use open instead of show so the window first gets bottom gravity, full
 * width and the pay_pop_anim animations.
 */
package paydialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lordavia.camerarange.R;
import com.lordavia.opensdk.core.pay.ILordaviaPay;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.PayMode;

/**
 * 底部弹出的支付渠道选择框。只显示已配置且支持当前操作（购买/订阅）的渠道。
 */
public class PayChannelDialog extends Dialog implements View.OnClickListener {

    public interface Listener {
        void onAliPay();

        void onHuaweiPay();

        void onWechatPay();
    }

    private final Listener listener;

    public PayChannelDialog(Activity activity, PayManager manager, Listener listener, ILordaviaPay.OperationType operationType) {
        super(activity, R.style.default_dialog);
        this.listener = listener;
        setContentView(R.layout.pop_pay_select);
        showChannel(manager, operationType, PayMode.Mode.HUAWEI_PAY, R.id.pay_huawei_tv, R.id.pay_huawei_line);
        showChannel(manager, operationType, PayMode.Mode.WECHAT_PAY, R.id.pay_weixin_tv, R.id.pay_weixin_line);
        showChannel(manager, operationType, PayMode.Mode.ALI_PAY, R.id.pay_zhifu_tv, R.id.pay_zhifu_line);
        setCanceledOnTouchOutside(true);
    }

    private void showChannel(PayManager manager, ILordaviaPay.OperationType operationType, PayMode.Mode mode, int rowId, int lineId) {
        // A row is shown only when the manager has the mode configured and that PayMode supports
        // operationType. The configured check runs first, so getPayMode is asked only for a
        // configured mode.
        boolean shown = manager.isModeConfigured(mode) && manager.getPayMode(mode).supportsOperation(operationType);
        View row = findViewById(rowId);
        row.setVisibility(shown ? View.VISIBLE : View.GONE);
        findViewById(lineId).setVisibility(shown ? View.VISIBLE : View.GONE);
        // Every row gets the click listener, but a row set to GONE cannot be tapped.
        row.setOnClickListener(this);
    }

    /**
     * Shows the chooser at the bottom of the screen, full width.
     */
    public void open() {
        Window window = getWindow();
        // If there is no window, the layout settings are skipped and show still runs.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.pay_pop_anim);
        }
        show();
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the listener's work starts with the chooser already closed.
        dismiss();
        int id = v.getId();
        // Any other view id only dismisses.
        if (id == R.id.pay_huawei_tv) {
            listener.onHuaweiPay();
        } else if (id == R.id.pay_weixin_tv) {
            listener.onWechatPay();
        } else if (id == R.id.pay_zhifu_tv) {
            listener.onAliPay();
        }
    }
}
