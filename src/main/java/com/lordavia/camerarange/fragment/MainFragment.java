/*
 * Builds the home screen of measuring tools and gates each tool behind free uses, VIP status,
 * score points or a watched reward ad before it launches. A tile tap goes through selectFeature,
 * which picks a route from login and VIP state and the free-use counts kept by RewardHelper.
 * Allowed tools reach openFeatureActivity, which fills permissionDescriptions and pendingIntent
 * and asks the host for permissions before it starts an activity or dialog. A locked tool opens
 * showUnlockDialog, which offers VIP, a reward ad, score, or a credit-card flow. That flow opens a
 * web page under result code 160, after which onActivityResult and queryCreditCardStatus poll the
 * order, sharing orderId, retryCount and loadingDialog, while the processing flag holds off taps
 * during a score exchange.
 */
package com.lordavia.camerarange.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.camerarange.AiCameraActivity;
import com.lordavia.camerarange.AngleMeasureActivity;
import com.lordavia.camerarange.HelpActivity;
import com.lordavia.camerarange.ImageCropActivity;
import com.lordavia.camerarange.MainActivity;
import com.lordavia.camerarange.PaintingActivity;
import com.lordavia.camerarange.R;
import com.lordavia.camerarange.RulerActivity;
import com.lordavia.camerarange.SpiritLevelActivity;
import com.lordavia.camerarange.net.entity.ZhongXinCardH5Result;
import com.lordavia.camerarange.net.entity.ZhongXinCardStatusResult;
import com.lordavia.camerarange.view.Mydialog_short;
import com.lordavia.common.MyApp;
import com.lordavia.common.widget.UnLockDialog;
import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.ScoreRule;
import com.lordavia.commonui.LordaviaWebViewActivity;
import com.lordavia.commonui.account.act.LoginActivity;
import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.mi.ar.ArActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import logging.AppLogger;

import promo.DiscountManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dialog.LoadingDialog;

import ads.AdEntity;
import ads.RewardAd;

import alert.DialogBuilder;

import app.distancemeter.api.DistanceSdk;

import core.RewardHelper;
import core.ScoreManager;
import util.PrefUtil;

import vip.VipChecker;

import market.MarketLauncher;

public class MainFragment extends Fragment {
    /**
     * Counts status polls for the current credit-card order: onActivityResult sets it to 0 and
     * each status response adds one. It is static, so all instances of this fragment share one
     * count.
     */
    public static int retryCount;
    /**
     * The one-argument constructor assigns this, and onAttach sets it to the host again. The
     * click, permission and ad paths dereference it without a null check.
     */
    public MainActivity hostActivity;
    /**
     * Set from the page-creation response and read by every status poll; onActivityResult stops
     * with a toast when it is empty.
     */
    public String orderId;
    /**
     * Created lazily and shared by the credit-card creation, the result handler and the status
     * polls, which dismiss it when they end; the reward-ad path uses a dialog local to its call
     * instead.
     */
    public LoadingDialog loadingDialog;
    public int pendingState = 0;
    /**
     * Both refreshed in onResume from the "position_flag" and "factor" preferences each time the
     * fragment resumes.
     */
    public int positionFlag;
    public int factor;
    /**
     * Read on every selectFeature call from the "number" entry of the "measurements_number"
     * preferences, 0 when the entry is absent.
     */
    public int measurementCount;
    /**
     * True while a score exchange request is in flight; selectFeature returns at once while it is
     * set, so a second tap cannot start a second exchange. The exchange observer clears it on
     * success, error and completion.
     */
    public boolean processing = false;

    public LinearLayout aiMeasurementLayout;
    public ConstraintLayout distanceLayout;
    public ConstraintLayout heightLayout;
    public ConstraintLayout rulerLayout;
    public ConstraintLayout aiGangjinLayout;
    public ConstraintLayout aiQianziLayout;
    public ConstraintLayout levelLayout;
    public ConstraintLayout angleLayout;
    public ConstraintLayout paintingLayout;
    public ConstraintLayout arLayout;

    public ImageView distanceMoreIcon;
    public ImageView heightMoreIcon;
    public ImageView aiGangjinMoreIcon;
    public ImageView aiQianziMoreIcon;
    public ImageView vipBadgeView;
    public ImageView noPictureView;

    /**
     * onResume resumes it only when it is non-null.
     */
    public AdBanner adBanner;
    public Toolbar toolbar;
    /**
     * Container the reward-ad loader is shown into by showRewardAdForFeature.
     */
    public ViewGroup rootLayout;
    public View rootView;
    public LinearLayout countDownLayout;
    public CircleImageView userHeadView;
    /**
     * Raw map from a manifest permission name to its explanation text, which ends in two HTML line
     * breaks. openFeatureActivity clears and refills it on each call before handing it to the
     * host.
     */
    public Map permissionDescriptions = new HashMap<String, String>();
    /**
     * Activity to start once permissions are granted; openFeatureActivity sets it for positions 4,
     * 5, 7, 8 and 9, while positions 1 and 2 show a dialog and leave it as it was.
     */
    public Intent pendingIntent = null;

    public static int getRetryCount() {
        return retryCount;
    }

    public static void setRetryCount(int retryCount) {
        MainFragment.retryCount = retryCount;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public MainFragment() {
    }

    /**
     * Lets the host pass itself before attachment; onAttach assigns the attached context to the
     * same field again.
     */
    public MainFragment(MainActivity hostActivity) {
        this.hostActivity = hostActivity;
    }

    /**
     * A fragment the system recreates comes through the empty constructor, so the host is taken
     * here.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast needs the host to be a MainActivity; any other host makes this line throw
        // ClassCastException.
        hostActivity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root is built without a container to
        // resolve its layout params against.
        rootView = inflater.inflate(R.layout.fragment_main, null);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("User_VIP");
        // bindViews runs first because bindClickListeners and the discount fetch below both
        // dereference the view fields it assigns.
        bindViews();
        initVipState();
        bindClickListeners();
        // The discount countdown is only fetched in builds where ads are disabled, and it is
        // handed the countdown layout bound above.
        if (!MyApp.isAdEnabledBuild()) {
            DiscountManager.getInstance().fetchConfig(getActivity(), getCountDownLayout());
        }

        return rootView;
    }

    private void bindViews() {
        distanceLayout = rootView.findViewById(R.id.ll_distance);
        heightLayout = rootView.findViewById(R.id.ll_height);
        rulerLayout = rootView.findViewById(R.id.ll_ruler);
        aiGangjinLayout = rootView.findViewById(R.id.ll_ai_gangjin);
        aiQianziLayout = rootView.findViewById(R.id.ll_ai_qianzi);
        levelLayout = rootView.findViewById(R.id.ll_level);
        angleLayout = rootView.findViewById(R.id.ll_angle);
        paintingLayout = rootView.findViewById(R.id.ll_painting);
        arLayout = rootView.findViewById(R.id.ll_ar);
        distanceMoreIcon = rootView.findViewById(R.id.iv_distance_more);
        heightMoreIcon = rootView.findViewById(R.id.iv_height_more);
        aiGangjinMoreIcon = rootView.findViewById(R.id.iv_ai_gangjin_more);
        aiQianziMoreIcon = rootView.findViewById(R.id.iv_ai_qianzi_more);
        aiMeasurementLayout = rootView.findViewById(R.id.ll_ai_measurement);
        countDownLayout = rootView.findViewById(R.id.countDown);
        toolbar = rootView.findViewById(R.id.toolbar_main);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        noPictureView = rootView.findViewById(R.id.img_nopicture);
        userHeadView = rootView.findViewById(R.id.iv_user_head);
        vipBadgeView = rootView.findViewById(R.id.user_head_vip);
        rootLayout = rootView.findViewById(R.id.rl_view);
        // The AR tile is made visible here on every device; onArClick checks AR support only when
        // it is tapped.
        arLayout.setVisibility(View.VISIBLE);
    }

    private void initVipState() {
        // The VIP state is queried but its result is not used here
        if (DistanceSdk.getScoreManager().isLogin()) {
            DistanceSdk.getScoreManager().getUserInfo().isVip();
        }
    }

    /**
     * Each tool tile maps to a selectFeature position: distance 1, height 2, ruler 3, gangjin 4,
     * qianzi 5, level 6, angle 7, painting 8 and AR 9, with AR first passing a support check in
     * onArClick.
     */
    private void bindClickListeners() {
        distanceLayout.setOnClickListener(this::onDistanceClick);
        heightLayout.setOnClickListener(this::onHeightClick);
        rulerLayout.setOnClickListener(this::onRulerClick);
        aiGangjinLayout.setOnClickListener(this::onAiGangjinClick);
        aiQianziLayout.setOnClickListener(this::onAiQianziClick);
        levelLayout.setOnClickListener(this::onLevelClick);
        angleLayout.setOnClickListener(this::onAngleClick);
        paintingLayout.setOnClickListener(this::onPaintingClick);
        arLayout.setOnClickListener(this::onArClick);

        // The distance and height help icons both open HelpActivity; the two AI help icons open
        // ImageCropActivity with a "type" extra naming the help page.
        distanceMoreIcon.setOnClickListener(this::onHelpIconClick);
        heightMoreIcon.setOnClickListener(this::onHelpClick);
        aiGangjinMoreIcon.setOnClickListener(this::onGangjinHelpClick);
        aiQianziMoreIcon.setOnClickListener(this::onQianziHelpClick);
        countDownLayout.setOnClickListener(this::onCountDownClick);
        userHeadView.setOnClickListener(MainFragment::onUserHeadClick);
    }

    public static void onUserHeadClick(View v) {
    }

    public final void onHelpClick(View v) {
        startActivity(new Intent(hostActivity, HelpActivity.class));
    }

    public final void onGangjinHelpClick(View v) {
        Intent intent = new Intent(hostActivity, ImageCropActivity.class);
        intent.putExtra("type", "help_gangjin");
        startActivity(intent);
    }

    public final void onQianziHelpClick(View v) {
        Intent intent = new Intent(hostActivity, ImageCropActivity.class);
        intent.putExtra("type", "help_qianzi");
        startActivity(intent);
    }

    /**
     * Countdown banner tap: a user who is not logged in goes to LoginActivity, and a logged-in
     * user goes to BeComeVipActivity with EXTRA_DISCOUNT set to true. It calls getActivity(), so
     * it relies on the fragment being attached.
     */
    public final void onCountDownClick(View v) {
        if (!NetworkManager.getUserManager().isLoggedIn()) {
            // 需要登录
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), BeComeVipActivity.class);
            intent.putExtra("EXTRA_DISCOUNT", true);
            getActivity().startActivity(intent);
        }

    }

    private void onDistanceClick(View v) {
        selectFeature(1);
    }

    private void onHeightClick(View v) {
        selectFeature(2);
    }

    public final void onRulerClick(View v) {
        selectFeature(3);
    }

    public final void onAiGangjinClick(View v) {
        selectFeature(4);
    }

    public final void onAiQianziClick(View v) {
        selectFeature(5);
    }

    public final void onLevelClick(View v) {
        selectFeature(6);
    }

    public final void onAngleClick(View v) {
        selectFeature(7);
    }

    public final void onPaintingClick(View v) {
        selectFeature(8);
    }

    /**
     * When RewardHelper reports no AR support, a dialog offers Resume, which through
     * ResumeClickListener still selects position 9, or cancel, which only closes the dialog. A
     * supported device selects position 9 directly.
     */
    public final void onArClick(View v) {
        if (!RewardHelper.isArSupported()) {
            DialogBuilder mDialogBuilder = new DialogBuilder(getContext());
            mDialogBuilder.setTitle(getString(R.string.device_nonsupport_ar));
            mDialogBuilder.setPositiveButton(R.string.Resume, new ResumeClickListener(this));
            mDialogBuilder.setNegativeButton(R.string.cancel, new DismissClickListener(this, mDialogBuilder));
            mDialogBuilder.show();
        } else {
            selectFeature(9);
        }

    }

    public final void onHelpIconClick(View v) {
        startActivity(new Intent(hostActivity, HelpActivity.class));
    }

    /**
     * Routes a tile tap by position. Ruler 3 and level 6 start their activities directly, and 4, 5
     * and 7 go straight to openFeatureActivity with no gate. Positions 1, 2, 8 and 9 are gated by
     * login, VIP state, free uses and score, and any other position does nothing.
     */
    public final void selectFeature(int position) {
        if (processing) {
            return;
        }
        SharedPreferences measureNum = hostActivity.getSharedPreferences("measurements_number", Context.MODE_PRIVATE);
        measureNum.getBoolean("firstLogin", true);
        // Counts as VIP here only when the user is logged in and the score manager's user info
        // says so; VipChecker is consulted separately below.
        boolean isVip = false;
        if (DistanceSdk.getScoreManager().isLogin() && DistanceSdk.getScoreManager().getUserInfo().isVip()) {
            isVip = true;
        }
        measurementCount = measureNum.getInt("number", 0);
        Intent intent;
        switch (position) {
            case 1:
                // A logged-out user gets in when isGooglePlay() and VipChecker both hold,
                // otherwise while RewardHelper still has distance uses; with none left the unlock
                // dialog opens with the credit-card option off.
                if (!DistanceSdk.getScoreManager().isLogin()) {
                    if (MarketLauncher.getInstance().isGooglePlay() && VipChecker.isVip(hostActivity)) {
                        openFeatureActivity(1);
                    } else {
                        if (RewardHelper.getDistanceTimes() > 0) {
                            openFeatureActivity(1);
                        } else {
                            showUnlockDialog(1, false);
                        }
                    }
                } else {
                    // A logged-in user who is VIP by either check goes straight in. Otherwise free
                    // uses come first, then score: with no distance uses left, a score of 25
                    // redeems 20 through redeemScoreFeature, while a score of 15 opens the unlock
                    // dialog with the credit-card option on.
                    if (!isVip && !VipChecker.isVip(hostActivity)) {
                        if (RewardHelper.getDistanceTimes() > 0) {
                            openFeatureActivity(1);
                        } else {
                            if (ScoreManager.getInstance().getScore() >= 20) {
                                redeemScoreFeature(20, getString(R.string.score_use_distance));
                            } else {
                                showUnlockDialog(1, true);
                            }
                        }
                    } else {
                        openFeatureActivity(1);
                    }
                }
                break;
            case 2:
                // Height follows the same route as distance, using the height use count and the
                // height score text at a cost of 20.
                if (!DistanceSdk.getScoreManager().isLogin()) {
                    if (MarketLauncher.getInstance().isGooglePlay() && VipChecker.isVip(hostActivity)) {
                        openFeatureActivity(2);
                    } else {
                        if (RewardHelper.getHeightTimes() > 0) {
                            openFeatureActivity(2);
                        } else {
                            showUnlockDialog(2, false);
                        }
                    }
                } else {

                    if (!isVip && !VipChecker.isVip(hostActivity)) {
                        if (RewardHelper.getHeightTimes() > 0) {
                            openFeatureActivity(2);
                        } else {
                            if (ScoreManager.getInstance().getScore() >= 20) {
                                redeemScoreFeature(20, getString(R.string.score_use_height));
                            } else {
                                showUnlockDialog(2, true);
                            }
                        }
                    } else {
                        openFeatureActivity(2);
                    }
                }
                break;
            case 3:
                intent = new Intent(hostActivity, RulerActivity.class);
                startActivity(intent);
                break;
            case 4:
                openFeatureActivity(4);
                break;
            case 5:
                openFeatureActivity(5);
                break;
            case 6:
                intent = new Intent(hostActivity, SpiritLevelActivity.class);
                startActivity(intent);
                break;

            case 7:
                openFeatureActivity(7);
                break;
            case 8:
                if (!DistanceSdk.getScoreManager().isLogin()) {
                    if (MarketLauncher.getInstance().isGooglePlay() && VipChecker.isVip(hostActivity)) {
                        openFeatureActivity(8);
                    } else {
                        if (RewardHelper.getPictureTimes() > 0) {
                            openFeatureActivity(8);
                        } else {
                            showUnlockDialog(8, false);
                        }
                    }
                } else {

                    if (!isVip && !VipChecker.isVip(hostActivity)) {
                        if (RewardHelper.getPictureTimes() > 0) {
                            openFeatureActivity(8);
                        } else {
                            // Painting costs 10 points rather than 20, so a score of exactly 10 is
                            // enough to redeem it.
                            if (ScoreManager.getInstance().getScore() >= 10) {
                                redeemScoreFeature(10, getString(R.string.score_use_picture));
                            } else {
                                showUnlockDialog(8, true);
                            }
                        }
                    } else {
                        openFeatureActivity(8);

                    }
                }
                break;
            case 9:
                // AR follows the same route, using the AR use count and the AR score text at a
                // cost of 20.
                if (!DistanceSdk.getScoreManager().isLogin()) {
                    if (MarketLauncher.getInstance().isGooglePlay() && VipChecker.isVip(hostActivity)) {
                        openFeatureActivity(9);
                    } else {
                        if (RewardHelper.getArTimes() > 0) {
                            openFeatureActivity(9);
                        } else {
                            showUnlockDialog(9, false);
                        }
                    }
                } else {
                    if (!isVip && !VipChecker.isVip(hostActivity)) {
                        if (RewardHelper.getArTimes() > 0) {
                            openFeatureActivity(9);
                        } else {
                            if (ScoreManager.getInstance().getScore() >= 20) {
                                redeemScoreFeature(20, getString(R.string.score_use_ar));
                            } else {
                                showUnlockDialog(9, true);
                            }
                        }
                    } else {
                        openFeatureActivity(9);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Shows UnLockDialog on the host's fragment manager and wires its five choices back to this
     * fragment. featureId chooses which free use a watched ad grants and names the discount entry
     * on close; zhongxinPayFlag goes to the dialog and also gates onScoreGo.
     */
    public final void showUnlockDialog(int featureId, boolean zhongxinPayFlag) {
        UnLockDialog dialog = new UnLockDialog(hostActivity, zhongxinPayFlag);
        dialog.showDialog(hostActivity.getSupportFragmentManager());
        dialog.setListener(new UnLockDialog.UnLockListener() {
            @Override
            public void onVipGo() {
                // Builds with ads hand the VIP choice to VipChecker; other builds require a
                // successful checkLogin before the VIP purchase screen opens.
                if (MyApp.isAdEnabledBuild()) {
                    VipChecker.openVip(hostActivity);
                } else {
                    if (DistanceSdk.getScoreManager().checkLogin(hostActivity)) {
                        startActivity(new Intent(hostActivity, BeComeVipActivity.class));
                    }
                }
            }

            @Override
            public void onLookAds() {
                showRewardAdForFeature(featureId);
            }

            @Override
            public void onCreditCard() {
                requestCreditCard(MainFragment.this);
            }

            @Override
            public void close() {
                if (!MyApp.isAdEnabledBuild()) {
                    // In builds without ads, closing the dialog may offer a discount keyed by the
                    // feature id as text, for example "8" for painting.
                    DiscountManager.getInstance().showDiscountIfNeeded(hostActivity, String.valueOf(featureId), null);
                }
            }

            @Override
            public void onScoreGo() {
                // In selectFeature this flag is true only for logged-in users, so only they are
                // moved to the host's tab 2 by the score choice.
                if (zhongxinPayFlag) {
                    hostActivity.switchTab(2);
                }
            }
        });
    }

    /**
     * Static entry that forwards to the private requestCreditCardH5 of the given fragment.
     */
    public static void requestCreditCard(MainFragment fragment) {
        fragment.requestCreditCardH5();
    }

    /**
     * Static entry that ResumeClickListener uses to reach selectFeature.
     */
    public static void handleFeatureClick(MainFragment fragment, int position) {
        fragment.selectFeature(position);
    }

    /**
     * Appends two HTML line breaks to the string resource text; for the camera the value is the
     * camera description followed by "<br/><br/>".
     */
    public String getPermissionDescription(int resId) {
        return getString(resId) + "<br/><br/>";
    }

    /**
     * Each case listed clears permissionDescriptions, then asks for the camera plus one storage
     * permission chosen by API level: WRITE_EXTERNAL_STORAGE below 33 and READ_MEDIA_IMAGES from
     * 33 up. Positions 4, 5, 7, 8 and 9 also set pendingIntent, and all positions then share one
     * permission request.
     */
    public final void openFeatureActivity(int position) {
        switch (position) {
            case 1:
                permissionDescriptions.clear();
                // Exactly one of these two branches runs, because the else-if condition holds
                // whenever the first is false.
                if (Build.VERSION.SDK_INT < 33) {
                    permissionDescriptions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPermissionDescription(R.string.desc_write_external_storage2));
                } else if (Build.VERSION.SDK_INT >= 33) {
                    permissionDescriptions.put(Manifest.permission.READ_MEDIA_IMAGES, getPermissionDescription(R.string.desc_read_media_image));
                }
                permissionDescriptions.put(Manifest.permission.CAMERA, getPermissionDescription(R.string.desc_camera));
                break;

            case 2:
                permissionDescriptions.clear();
                if (Build.VERSION.SDK_INT < 33) {
                    permissionDescriptions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPermissionDescription(R.string.desc_write_external_storage2));
                } else if (Build.VERSION.SDK_INT >= 33) {
                    permissionDescriptions.put(Manifest.permission.READ_MEDIA_IMAGES, getPermissionDescription(R.string.desc_read_media_image));
                }
                permissionDescriptions.put(Manifest.permission.CAMERA, getPermissionDescription(R.string.desc_camera));
                break;

            case 4:
                permissionDescriptions.clear();
                if (Build.VERSION.SDK_INT < 33) {
                    permissionDescriptions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPermissionDescription(R.string.desc_write_external_storage2));
                } else if (Build.VERSION.SDK_INT >= 33) {
                    permissionDescriptions.put(Manifest.permission.READ_MEDIA_IMAGES, getPermissionDescription(R.string.desc_read_media_image));
                }
                permissionDescriptions.put(Manifest.permission.CAMERA, getPermissionDescription(R.string.desc_camera));

                // AiCameraActivity serves both AI tools; the TYPE extra, "GANGJIN" here and
                // "QIANZI" for position 5, tells them apart.
                pendingIntent = new Intent(hostActivity, AiCameraActivity.class);
                pendingIntent.putExtra("TYPE", "GANGJIN");

                break;

            case 5:
                permissionDescriptions.clear();
                if (Build.VERSION.SDK_INT < 33) {
                    permissionDescriptions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPermissionDescription(R.string.desc_write_external_storage2));
                } else if (Build.VERSION.SDK_INT >= 33) {
                    permissionDescriptions.put(Manifest.permission.READ_MEDIA_IMAGES, getPermissionDescription(R.string.desc_read_media_image));
                }
                permissionDescriptions.put(Manifest.permission.CAMERA, getPermissionDescription(R.string.desc_camera));

                pendingIntent = new Intent(hostActivity, AiCameraActivity.class);
                pendingIntent.putExtra("TYPE", "QIANZI");

                break;

            case 7:
                permissionDescriptions.clear();
                if (Build.VERSION.SDK_INT < 33) {
                    permissionDescriptions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPermissionDescription(R.string.desc_write_external_storage2));
                } else if (Build.VERSION.SDK_INT >= 33) {
                    permissionDescriptions.put(Manifest.permission.READ_MEDIA_IMAGES, getPermissionDescription(R.string.desc_read_media_image));
                }
                permissionDescriptions.put(Manifest.permission.CAMERA, getPermissionDescription(R.string.desc_camera));

                pendingIntent = new Intent(hostActivity, AngleMeasureActivity.class);

                break;
            case 8:
                permissionDescriptions.clear();
                if (Build.VERSION.SDK_INT < 33) {
                    permissionDescriptions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPermissionDescription(R.string.desc_write_external_storage2));
                } else if (Build.VERSION.SDK_INT >= 33) {
                    permissionDescriptions.put(Manifest.permission.READ_MEDIA_IMAGES, getPermissionDescription(R.string.desc_read_media_image));
                }
                permissionDescriptions.put(Manifest.permission.CAMERA, getPermissionDescription(R.string.desc_camera));

                pendingIntent = new Intent(hostActivity, PaintingActivity.class);

                break;
            case 9:
                permissionDescriptions.clear();
                if (Build.VERSION.SDK_INT < 33) {
                    permissionDescriptions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPermissionDescription(R.string.desc_write_external_storage2));
                } else if (Build.VERSION.SDK_INT >= 33) {
                    permissionDescriptions.put(Manifest.permission.READ_MEDIA_IMAGES, getPermissionDescription(R.string.desc_read_media_image));
                }
                permissionDescriptions.put(Manifest.permission.CAMERA, getPermissionDescription(R.string.desc_camera));

                pendingIntent = new Intent(hostActivity, ArActivity.class);

                break;
            default:
                break;
        }
        // Hands request code 20 and the map to the host's permission helper; the final argument is
        // true only in builds without ads. The callback receives the granted and denied lists.
        hostActivity.checkAndRequestPermission(20, permissionDescriptions, new AdBaseActivity.PermissionResultCallback() {
            @Override
            public void onPermissionResult(int requestCode, List<String> grantedPermissions, List<String> deniedPermissions, boolean shouldShowRationale) {
                // Proceeds when the camera is granted together with either storage permission, so
                // on API 33 and later the camera plus READ_MEDIA_IMAGES is enough. Position 1 then
                // opens Mydialog_short in mode 0 and position 2 in mode 1 through the host's
                // fragment manager, while positions 4, 5, 7, 8 and 9 start pendingIntent.
                if ((grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantedPermissions.contains(Manifest.permission.CAMERA)) || (grantedPermissions.contains(Manifest.permission.READ_MEDIA_IMAGES) && grantedPermissions.contains(Manifest.permission.CAMERA))) {
                    if (position == 1) {
                        Mydialog_short dialog = new Mydialog_short();
                        dialog.setMode(0);
                        dialog.setListener(new Mydialog_short.OnDialogListener() {
                            @Override
                            public void onConfirm() {

                            }
                        });
                        dialog.show(hostActivity.getFragmentManager(), "mydialog_short");
                    } else if (position == 2) {
                        Mydialog_short dialog = new Mydialog_short();
                        dialog.setMode(1);
                        dialog.setListener(new Mydialog_short.OnDialogListener() {
                            @Override
                            public void onConfirm() {

                            }
                        });
                        dialog.show(hostActivity.getFragmentManager(), "mydialog_short");
                    } else if (position == 9) {
                        startActivity(pendingIntent);
                    } else if (position == 7 || position == 4 || position == 5 || position == 8) {
                        startActivity(pendingIntent);
                    }
                } else if ((grantedPermissions.size() == 1 && grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) || (grantedPermissions.size() == 1 && grantedPermissions.contains(Manifest.permission.READ_MEDIA_IMAGES))) {
                    if (position == 0) {
                        startActivity(pendingIntent);
                    }
                }
            }
        }, !MyApp.isAdEnabledBuild());
    }

    /**
     * Shows the shared loading dialog and asks the score manager for a credit-card page. On code 0
     * it stores orderId and opens the returned H5 URL in LordaviaWebViewActivity under request
     * 160, which onActivityResult uses to start polling. An empty URL or order id ends with a
     * toast instead, and any other code or an error dismisses the dialog and shows the
     * load-failure toast.
     */
    private void requestCreditCardH5() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
        DistanceSdk.getScoreManager().createCreditCardH5().subscribe(new Observer<ResponseResult<ZhongXinCardH5Result>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult<ZhongXinCardH5Result> responseResult) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (responseResult.getCode() == 0) {
                    // orderId is stored before the emptiness check, so a response with an empty
                    // URL still leaves it set for a later onActivityResult.
                    orderId = responseResult.getData().getOrderId();
                    if (TextUtils.isEmpty(responseResult.getData().getH5Url()) || TextUtils.isEmpty(orderId)) {
                        Toast.makeText(getActivity(), R.string.credit_card_empty, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(getActivity(), LordaviaWebViewActivity.class);
                    intent.putExtra("EXTRA_URL", responseResult.getData().getH5Url())
                            .putExtra("EXTRA_TITLE", getActivity().getString(R.string.credit_card_handle))
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, 160);
                } else {
                    Toast.makeText(getActivity(), R.string.load_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                AppLogger.error("CardH5Create error:" + e.toString());
                Toast.makeText(getActivity(), R.string.load_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Polls the status of orderId. Code 0 with status 3 counts as done: the loading dialog closes,
     * the RULE_CREDIT_CARD score dialog shows when that rule exists, and the score refreshes. Any
     * other response polls again after 2 seconds while retryCount is below 3, and an error stops
     * polling with a network toast.
     */
    private void queryCreditCardStatus() {
        DistanceSdk.getScoreManager().getCreditCardStatus(orderId).subscribe(new Observer<ResponseResult<ZhongXinCardStatusResult>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseResult<ZhongXinCardStatusResult> responseResult) {
                // Returns before counting when the fragment has lost its activity, so a detached
                // fragment neither toasts nor schedules another poll.
                if (getActivity() == null) {
                    return;
                }
                retryCount++;
                if (responseResult.getCode() == 0 && responseResult.getData().getStatus() == 3) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ScoreRule scoreRule = ScoreManager.getInstance().getRule("RULE_CREDIT_CARD");
                    if (scoreRule != null) {
                        ScoreManager.getInstance().showScoreDialog(hostActivity, R.string.credit_card_handle_success, R.string.credit_card_handle_success_title, scoreRule.getRule_score());
                    }
                    ScoreManager.getInstance().refreshScore();
                } else {
                    // Poll the status again, at most three attempts in total
                    if (retryCount < 3) {
                        new Handler().postDelayed(() -> MainFragment.this.queryCreditCardStatus(), 2 * 1000);
                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), R.string.credit_card_handle_not, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getActivity(), com.lordavia.commonui.R.string.network_error, Toast.LENGTH_SHORT).show();
                AppLogger.error("getCreditCardStatus error:" + e.toString());
            }

            @Override
            public void onComplete() {

            }
        });


    }

    /**
     * Spends score on one use of the feature named by the localized text. It returns silently
     * while no user score is loaded and shows the lack-of-score toast when the score is below the
     * cost. Otherwise it sets processing before the request, so selectFeature ignores taps until
     * the observer clears it, and picks the exchange rule by comparing the text with string
     * resources.
     */
    public void redeemScoreFeature(int score, String feature) {
        if (ScoreManager.getInstance().getUserScore() == null) {
            return;
        }
        if (ScoreManager.getInstance().getUserScore().getScore() >= score) {
            processing = true;
            if (feature.equals(getContext().getString(R.string.score_use_ar))) {
                DistanceSdk.getScoreManager().exchangeScore("RULE_AR_DISTANCE").subscribe(
                        createExchangeObserver(feature));
            } else if (feature.equals(getContext().getString(R.string.score_use_ai_gangjin))) {
                DistanceSdk.getScoreManager().exchangeScore("RULE_AI_GANGJIN").subscribe(
                        createExchangeObserver(feature));
            } else if (feature.equals(getContext().getString(R.string.score_use_ai_qianzi))) {
                DistanceSdk.getScoreManager().exchangeScore("RULE_AI_QIANZI").subscribe(
                        createExchangeObserver(feature));
            } else if (feature.equals(getContext().getString(R.string.score_use_distance))) {
                DistanceSdk.getScoreManager().exchangeScore("RULE_DISTANCE_MEASUREMENT").subscribe(
                        createExchangeObserver(feature));
            } else if (feature.equals(getContext().getString(R.string.score_use_height))) {
                DistanceSdk.getScoreManager().exchangeScore("RULE_HEIGHT_MEASUREMENT").subscribe(
                        createExchangeObserver(feature));
            } else if (feature.equals(getContext().getString(R.string.score_use_picture))) {
                DistanceSdk.getScoreManager().exchangeScore("RULE_PICTURE_CALIBRATION").subscribe(
                        createExchangeObserver(feature));
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.share_wx_default), Toast.LENGTH_SHORT).show();
                processing = false;
            }
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.score_lack_score), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * On code 0 the observer adds one free use of the matching feature to RewardHelper and opens
     * that feature through openFeatureActivity, so the permission request follows a successful
     * exchange. It then toasts the success text with the feature name and refreshes the score; a
     * non-zero code leaves processing for onComplete to clear.
     */
    private Observer createExchangeObserver(String feature) {
        return new Observer<ResponseResult>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult result) {
                if (result.getCode() == 0) {
                    if (feature.equals(getContext().getString(R.string.score_use_ar))) {
                        RewardHelper.addArTimes(1);
                        openFeatureActivity(9);
                    } else if (feature.equals(getContext().getString(R.string.score_use_ai_gangjin))) {
                        RewardHelper.addGangjinTimes(1);
                        openFeatureActivity(4);
                    } else if (feature.equals(getContext().getString(R.string.score_use_ai_qianzi))) {
                        RewardHelper.addQianziTimes(1);
                        openFeatureActivity(5);
                    } else if (feature.equals(getContext().getString(R.string.score_use_distance))) {
                        RewardHelper.addDistanceTimes(1);
                        openFeatureActivity(1);
                    } else if (feature.equals(getContext().getString(R.string.score_use_height))) {
                        RewardHelper.addHeightTimes(1);
                        openFeatureActivity(2);
                    } else if (feature.equals(getContext().getString(R.string.score_use_picture))) {
                        RewardHelper.addPictureTimes(1);
                        openFeatureActivity(8);
                    }
                    Toast.makeText(getContext(), getString(R.string.exchange_success_tips) + feature, Toast.LENGTH_LONG).show();
                    ScoreManager.getInstance().refreshScore();
                    processing = false;
                }
            }

            @Override
            public void onError(Throwable e) {
                processing = false;
                Toast.makeText(getContext(), getContext().getString(R.string.score_network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                processing = false;
            }
        };
    }
    /**
     * Loads a reward ad for featureId with the "reward" strategy. The loading dialog is local to
     * this call and is dismissed on an invalid load, an ad error, once the ad is ready, or at once
     * with the error toast when no reward ad is to be had (no shown strategy, or an ad of another
     * kind).
     */
    public final void showRewardAdForFeature(int featureId) {
        final LoadingDialog loadingDialog = new LoadingDialog(hostActivity);
        loadingDialog.show();
        final AdStrategy adStrategy = AdManager.getInstance().getStrategy("reward");
        // A missing strategy, or one whose isShow is false, goes to the error toast below without
        // loading anything.
        if (adStrategy != null && adStrategy.isShow()) {
            AdBanner rewardBanner = AdFactory.create(adStrategy);
            rewardBanner.setCallback(new AdBanner.AdControllerCallback() {
                @Override
                public void onAdFailed() {
                    AppLogger.debug("wang showAd onInValid");
                    Toast.makeText(hostActivity, R.string.show_reward_err, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }

                @Override
                public void onAdLoaded(AdEntity adEntity) {
                    // The rewarded ad gets its own controller from AdFactory, separate from
                    // rewardBanner, which only loads it.
                    if (adEntity instanceof RewardAd) {
                        ((RewardAd) adEntity).setBackupAd(AdFactory.create(adStrategy));
                        adEntity.setListener(new RewardAd.RewardListener() {
                            @Override
                            public void onAdWatchComplete() {
                                AppLogger.debug("wang showAd onAdWatchComplete");
                                // Logged-in users are rewarded with score through rewardWatchAd;
                                // logged-out users instead get one free use of the feature matched
                                // by featureId, for example 8 adds a painting use. Ids outside 1,
                                // 2, 4, 5, 8 and 9 add nothing.
                                if (DistanceSdk.getScoreManager().isLogin()) {
                                    Toast.makeText(hostActivity, getString(R.string.score_watch_ad_success), Toast.LENGTH_SHORT).show();
                                    ScoreManager.getInstance().rewardWatchAd(hostActivity);
                                } else {
                                    if(featureId==9){
                                        RewardHelper.addArTimes(1);
                                    }else if(featureId==4){
                                        RewardHelper.addGangjinTimes(1);
                                    }else if(featureId==5){
                                        RewardHelper.addQianziTimes(1);
                                    }else if(featureId==1){
                                        RewardHelper.addDistanceTimes(1);
                                    }else if(featureId==2){
                                        RewardHelper.addHeightTimes(1);
                                    }else if(featureId==8){
                                        RewardHelper.addPictureTimes(1);
                                    }
                                }
                                // In builds without ads, a completed watch may be followed by a
                                // discount offer under the "ENTRY_AD_REWARD" entry.
                                if (!MyApp.isAdEnabledBuild()) {
                                    DiscountManager.getInstance().showDiscountIfNeeded(getActivity(), "ENTRY_AD_REWARD", null);
                                }
                            }

                            @Override
                            public void onAdShow() {

                            }

                            @Override
                            public void onAdClick() {

                            }

                            @Override
                            public void onAdClose() {

                            }

                            @Override
                            public void onBaseAdError(String errMsg) {
                                AppLogger.debug("wang showAd onBaseAdError:" + errMsg);
                                Toast.makeText(hostActivity, R.string.show_reward_err, Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onAdReady() {
                                // The loading dialog is dismissed first, then the ad is shown over
                                // the host activity.
                                loadingDialog.dismiss();
                                ((RewardAd) adEntity).show(hostActivity);
                            }
                        });
                    } else {
                        Toast.makeText(hostActivity, R.string.show_reward_err, Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                }
            });
            // The callback is set before this call, and show then places the loader inside
            // rootLayout.
            rewardBanner.show(rootLayout);
        } else {
            Toast.makeText(hostActivity, R.string.show_reward_err, Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }
    }

    /**
     * Only request 160, the credit-card page, is handled, whatever the resultCode. It resets
     * retryCount, and when orderId is set it shows the loading dialog and starts the first status
     * poll after 2 seconds; the dialog stays up until queryCreditCardStatus reaches an outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 160) {
            retryCount = 0;
            if (TextUtils.isEmpty(orderId)) {
                Toast.makeText(getActivity(), R.string.credit_card_empty, Toast.LENGTH_LONG).show();
                return;
            }
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            loadingDialog.show();
            new Handler().postDelayed(() -> MainFragment.this.queryCreditCardStatus(), 2 * 1000);
        }
    }

    public LinearLayout getCountDownLayout() {
        return countDownLayout;
    }

    @Override
    public void onResume() {
        // Reloaded on every resume, so values saved while another screen was open take effect
        // here.
        positionFlag = PrefUtil.getInt("position_flag");
        factor = PrefUtil.getInt("factor");
        if (adBanner != null) {
            adBanner.resume();
        }
        super.onResume();

    }
}
