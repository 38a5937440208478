/*
 * Settings screen that binds a list of rows to one click handler, which opens one of four dialog
 * fragments or hands off to the link and rating helpers. onCreate makes the status bar
 * see-through, then fills the row fields from the layout, attaches listeners and builds the
 * dialogs, in that order, since the listeners need the fields set first. The dialogs are built
 * once and reused on every click. A banner is requested into the ad container while views are set
 * up, and the lifecycle callbacks pass resume, pause and destroy to the ad controller when one is
 * present.
 */
package com.lordavia.camerarange;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import com.lordavia.ad.core.AdController;
import com.lordavia.camerarange.ad.AdHelper;
import com.lordavia.camerarange.ad.BannerAdHelper;
import com.lordavia.camerarange.util.AppLinks;
import com.lordavia.camerarange.util.RatingHelper;
import com.lordavia.camerarange.view.Dialog_adjust_one;
import com.lordavia.camerarange.view.Dialog_adjust_two;
import com.lordavia.camerarange.view.Dialog_save;
import com.lordavia.camerarange.view.HelpDialog;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.mi.distancemeter.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout layoutAdjust2;//物高调节
    private RelativeLayout layoutAdjust1;//盲区调节
    private RelativeLayout layoutShare;//分享
    private RelativeLayout layoutBuypro;//购买专业版
    private RelativeLayout layoutGetmore;//获取更多应用
    private RelativeLayout layoutGetcoupon;//获取优惠券
    private RelativeLayout layoutGiveopinion;//我要给个好评
    private RelativeLayout layoutStorage;
    private RelativeLayout layoutUseshelp;//使用帮助
    private Toolbar toolbar;

    private ScrollView scrollView;

    private Dialog_adjust_one adjustDialog1;//盲区调节对话框
    private Dialog_adjust_two adjustDialog2;//物高调节对话框
    private Dialog_save storageDialog;//储存位置设置对话框
    private HelpDialog helpDialog;//使用帮助对话框
    private AdController adController;
    private LinearLayout adContainer;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and up the content is laid out behind a transparent status bar; older versions
        // get the same see-through effect from the translucent status flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The layout must be set before initViews, or every findViewById there returns null.
        setContentView(R.layout.activity_setting);
        initViews();
        bindListeners();
        initDialogs();
    }

    /**
     * Each dialog is created once here and kept in a field, so every click on a row shows the same
     * instance again.
     */
    private void initDialogs() {
        adjustDialog1 = new Dialog_adjust_one();
        adjustDialog2 = new Dialog_adjust_two();
        storageDialog = new Dialog_save();
        helpDialog = new HelpDialog();
    }

    private void bindListeners() {
        // The toolbar's back arrow simply closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
        // All rows share this activity as listener, and onClick tells them apart by view id.
        layoutAdjust1.setOnClickListener(this);
        layoutAdjust2.setOnClickListener(this);
        layoutStorage.setOnClickListener(this);

        layoutShare.setOnClickListener(this);
        layoutBuypro.setOnClickListener(this);
        layoutGetmore.setOnClickListener(this);
        layoutGetcoupon.setOnClickListener(this);
        layoutGiveopinion.setOnClickListener(this);
        layoutUseshelp.setOnClickListener(this);
    }

    private void initViews() {
        layoutAdjust2 = (RelativeLayout) findViewById(R.id.layout_adjust_2);
        layoutAdjust1 = (RelativeLayout) findViewById(R.id.layout_adjust_1);
        layoutShare = (RelativeLayout) findViewById(R.id.layout_share);
        layoutBuypro = (RelativeLayout) findViewById(R.id.layout_buypro);
        layoutGetmore = (RelativeLayout) findViewById(R.id.layout_getmore);
        layoutGetcoupon = (RelativeLayout) findViewById(R.id.layout_getcoupon);
        layoutGiveopinion = (RelativeLayout) findViewById(R.id.layout_giveopinion);
        toolbar = (Toolbar) findViewById(R.id.toolbar_setting);

        scrollView = (ScrollView) findViewById(R.id.sco_view);

        layoutUseshelp = (RelativeLayout) findViewById(R.id.layout_useshelp);
        if ("com.lordavia.mi.distancemeter".equals("com.lordavia.distancemeter.pro")) {
            layoutBuypro.setVisibility(View.GONE);
            layoutGetcoupon.setVisibility(View.GONE);
        }
        // Title, color and back icon are applied around setSupportActionBar so the toolbar acts as
        // this screen's action bar with a back arrow.
        toolbar.setTitle(getResources().getString(R.string.setting));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        // The storage row is looked up late in this method, but still before bindListeners
        // attaches its listener.
        layoutStorage = (RelativeLayout) findViewById(R.id.layout_storage);

        //广告栏
        adContainer = (LinearLayout) findViewById(R.id.lv_ad_setting);
        // 初始化、请求广告
        AdHelper.getInstance().init(this);
        // 广告
        BannerAdHelper.getInstance().showBanner(this, adContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // These four rows are hidden on every run, so only the adjust, storage, rating and help
        // rows can be tapped.
        layoutGetmore.setVisibility(View.GONE);
        layoutBuypro.setVisibility(View.GONE);
        layoutGetcoupon.setVisibility(View.GONE);
        layoutShare.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Ids without a case here, such as the share row, fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.layout_adjust_1:
                //添加盲区设置Dialog
                adjustDialog1.show(getSupportFragmentManager(), "adjust_1");
                break;
            case R.id.layout_adjust_2:
                //添加物高设置Dialog
                adjustDialog2.show(getSupportFragmentManager(), "adjust_2");
                break;
            //储存位置设置
            case R.id.layout_storage:
                //添加数据存储设置Dialog
                storageDialog.show(getSupportFragmentManager(), "storage");
                break;

            case R.id.layout_useshelp:
                //使用帮助Dialog
                helpDialog.show(getFragmentManager(), "dialog_help");
                break;
            case R.id.layout_buypro:
                AppLinks.openProVersion(this);
                break;
            case R.id.layout_getmore:
                AppLinks.openMoreApps(this);
                break;
            case R.id.layout_getcoupon:
                AppLinks.openCoupon(this);
                break;
            case R.id.layout_giveopinion:
                RatingHelper.openRating(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad controller is only resumed when it is not null.
        if (adController != null) {
            adController.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adController != null) {
            // Pausing is passed on under the same null check as resume.
            adController.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adController != null) {
            // The controller's destroy runs after the activity's own teardown, and only when one
            // is set.
            adController.destroy();
        }
    }
}
