package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonui.R;
import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

/**
 * Function: 优惠提醒弹框
 */
public class CampaignDialog extends Dialog implements View.OnClickListener{
    public Context context;
    public User2.Campaign campaign;

    public CampaignDialog(Context context, User2.Campaign campaign) {
        super(context, R.style.unstoppable_dialog);
        // This must run before initView, which loads campaign.getImgUrl() with this context.
        setContextAndCampaign(context, campaign);
        setCanceledOnTouchOutside(true); // 设置弹框外点击取消
        initView();
    }

    public final void setContextAndCampaign(Context context, User2.Campaign campaign) {
        this.context = context;
        this.campaign = campaign;
    }

    public final void initView() {
        setContentView(R.layout.dialog_discounts);
        findViewById(R.id.next_time).setOnClickListener(this);
        ImageView bg = findViewById(R.id.bg);

        bg.setOnClickListener(this);

        // Glide loads the image asynchronously into the background view, which also acts as the
        // tap target.
        Glide.with(context).load(campaign.getImgUrl()).into(bg);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bg) {
            if (campaign.getOpenUrl().startsWith("activity://")) {
                context.startActivity(new Intent(context, BeComeVipActivity.class));
            } else if (campaign.getOpenUrl().startsWith("http://")) {
                WebViewActivity.start(context, campaign.getOpenUrl());
            }
            dismiss();
        } else if (id == R.id.next_time) {
            dismiss();
        }
    }

    @Override
    public void show() {
        // Shown only when a tap on it leads somewhere, as onClick handles.
        if (campaign.getOpenUrl().startsWith("activity://") || campaign.getOpenUrl().startsWith("http://")) {
            super.show();
        }
    }
}
