/*
 * Home list of saved measurement pictures, read from the database newest first and shown in a
 * staggered grid, with an image placeholder when there are none. Every onCreate and onResume calls
 * refreshList, which requeries the data and builds a fresh adapter, so changes made in the detail
 * screen appear on return. A long press starts an action mode that switches the adapter out of
 * normal mode. While it is active, taps do not open details. Deletions go through a confirm
 * dialog, then a requery. Banner, floating and menu ads are skipped for logged-in VIP users, and
 * the menu resource depends on the market flags.
 */
package com.lordavia.camerarange;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dialog.ConfirmDialog;

import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.camerarange.adapter.HomePicturesRecyclerAdapter;
import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.db.xddistance.PictureInfoDao;
import com.lordavia.camerarange.view.Mydialog;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;

import java.util.ArrayList;

import ui.graphics.DisplayUtils;

import market.MarketLauncher;

import app.distancemeter.api.DistanceSdk;

import util.PrefUtil;

public class PhotoActivity extends BaseActivity implements Mydialog.Callback {

    public AdBanner bannerAd;

    public Toolbar toolbar;
    public ImageButton backButton;
    public StaggeredGridLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public HomePicturesRecyclerAdapter adapter;
    public ActionMode actionMode;
    public ImageView emptyImage;
    /**
     * factor and positionFlag are reloaded from preferences on every onResume.
     */
    public int factor;
    public int positionFlag;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayout lvAd;

    /**
     * 退出标记
     */
    public static boolean exitRequested = false;

    /**
     * Only one action mode is tracked at a time, in the actionMode field. Ending the mode restores
     * normal mode.
     */
    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false when a mode is already stored cancels the new one, so a second
            // concurrent mode is never started.
            if (actionMode == null) {
                actionMode = mode;
                return true;
            }
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // false means the mode's menu is left unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            // Back to normal mode: the adapter's normalMode flag is reset and all items redrawn. If
            // deletions emptied the list, the empty image is shown.
            adapter.normalMode = true;
            adapter.notifyDataSetChanged();

            if (adapter.getPictures().size() == 0) {//列表为空时
                emptyImage.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Rounds to the nearest pixel. For example, 64dp at density 2.0 gives 128 + 0.5 = 128.5, which
     * truncates to 128.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Computed once and cached in the static field; zero means not yet computed. Each column takes
     * 64dp plus 220px. For example, a 1080px-wide screen at density 2.0 gives 1080 / (128 + 220) =
     * 3 columns. Narrow screens are raised to at least 1.
     */
    public int getColumnCount() {
        if (columnCount > 0) return columnCount;
        int w = getResources().getDisplayMetrics().widthPixels;
        columnCount = w / (dpToPx(this, 64) + 220);
        if (columnCount < 1) {
            columnCount = 1;
        }
        return columnCount;
    }

    /**
     * 添加悬浮广告
     *
     * @param parent 广告容器
     */
    private void addFloatAd(ViewGroup parent) {
        //若VIP直接返回
        if (DistanceSdk.getScoreManager().isLoggedIn()) {
            if (DistanceSdk.getScoreManager().getUser().isVip()) {//vip
                return;
            }
        }

        // A missing strategy for this key means no floating ad is added.
        AdStrategy adFloatStrategy = AdManager.getInstance().getStrategy("float_button");
        if (adFloatStrategy == null) return;

        AdFactory.create(adFloatStrategy).show(parent);

    }

    /**
     * A null strategy returns early and leaves the container's current visibility unchanged, while
     * a strategy with isShow false hides the container.
     */
    public final void loadBannerAd() {
        ViewGroup parent = findViewById(R.id.lv_ad);
        AdStrategy adStrategy = AdManager.getInstance().getStrategy("main_banner");
        if (adStrategy == null) return;

        if (!adStrategy.isShow()) {
            parent.setVisibility(View.GONE);
            return;
        }
        parent.setVisibility(View.VISIBLE);

        // The banner is kept in a field so onPause, onResume and onDestroy can forward lifecycle
        // calls to it. The countdown setting is applied both to the ad and, when one exists, to
        // its banner view.
        bannerAd = AdFactory.create(adStrategy);
        bannerAd.setCountdownEnabled(MarketLauncher.getInstance().isCountdownEnabled());
        bannerAd.show(parent);
        if (bannerAd.getBannerView() != null) {
            if (MarketLauncher.getInstance().isCountdownEnabled()) {
                bannerAd.getBannerView().setCountdownVisible(true);
            }
        }
    }

    /**
     * 查找所有的图片，按时间排序返回
     */
    public final ArrayList queryPictures() {
        // Sorts descending by the Time property, so the first element is the greatest Time value.
        return (ArrayList) MyApp.getDaoSession().getPictureInfoDao().queryBuilder().orderDesc(PictureInfoDao.Properties.Time).build().list();
    }

    public final void onBackClick(View view) {
        finish();
    }

    /**
     * The banner is skipped only for a logged-in VIP user. Logged-out users always get it.
     */
    public final void showAdIfNeeded() {
        //若VIP直接返回
        if (DistanceSdk.getScoreManager().isLoggedIn()) {
            if (DistanceSdk.getScoreManager().getUser().isVip()) {//vip
                return;
            }
        }
        //刷新广告
        loadBannerAd();
    }

    /**
     * Pull-to-refresh is turned off on every call. Both null and empty query results show the
     * placeholder image instead of the grid.
     */
    public final void refreshList() {
        final ArrayList pictures = queryPictures();
        final boolean hasPictures = pictures != null && !pictures.isEmpty();
        //禁用下拉刷新
        swipeRefreshLayout.setEnabled(false);

        //整理数据列表
        if (hasPictures) {//有图片
            // Builds a new adapter and layout manager each time, so any earlier adapter state,
            // including normalMode, is replaced.
            setupRecycler(pictures);
            recyclerView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        } else {//无图片
            recyclerView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The callbacks below read the adapter field rather than a local, so they act on whichever
     * adapter is current when they fire.
     */
    public final void setupRecycler(ArrayList pictures) {
        //recyclerView初始化
        adapter = new HomePicturesRecyclerAdapter(this);
        recyclerView.setVisibility(View.VISIBLE);

        layoutManager = new StaggeredGridLayoutManager(getColumnCount(), StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        //设置点击
        adapter.setOnItemActionListener(new HomePicturesRecyclerAdapter.OnItemActionListener() {
            @Override
            public void onItemLongClick(int position) {//长按
                // Long press enters selection mode only if none is active. The adapter's normalMode
                // flag tells the adapter how to draw items.
                if (actionMode == null) {
                    // normalMode is switched off before the redraw so every item is rebound in
                    // selection mode.
                    adapter.normalMode = false;
                    actionMode = startSupportActionMode(actionModeCallback);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemClick(int position, PictureInfo pictureBean) {//点击
                // Taps are ignored while an action mode is active. Otherwise the picture and its
                // list position are passed to the detail screen as extras.
                if (actionMode == null) {
                    Intent intent = new Intent(PhotoActivity.this, PhotoDetailActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putSerializable("photoBean", pictureBean);
                    bundle.putInt("position_detail", position);

                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            }

            @Override
            public void onDeleteClick(final int position) {//删除
                final ConfirmDialog dialog = new ConfirmDialog(PhotoActivity.this);
                dialog.setTitle(getString(R.string.delete_photo));
                dialog.setPositiveButton(getString(R.string.delete_photo_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the entity at the clicked position of the adapter's current
                        // list, then requeries and replaces the adapter's contents so positions
                        // match the database again.
                        MyApp.getDaoSession().getPictureInfoDao().delete(adapter.getPictures().get(position));
                        ArrayList pictures = queryPictures();

                        adapter.clearPictures();
                        adapter.addPictures(pictures);
                        adapter.notifyDataSetChanged();

                        // When the last picture is removed, finishing the action mode runs
                        // onDestroyActionMode, which restores normal mode and shows the
                        // placeholder.
                        if (pictures.size() == 0) {//都删完了
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                        }
                    }
                });
                dialog.setNegativeButton(getString(R.string.delete_photo_no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        adapter.addPictures(pictures);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        lvAd = findViewById(R.id.lv_ad);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.recycler);
        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);

        emptyImage = findViewById(R.id.img_nopicture);


        //将bar设为ActionBar
        setSupportActionBar(toolbar);

        //返回键
        backButton = findViewById(R.id.ib_back);

        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light
        );

        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this::onBackClick);
    }

    /**
     * Static, so a computed count is shared by later instances of this activity in the same
     * process.
     */
    public static int columnCount; //横排列数 动态决定

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A pending exit flag is consumed here: it is cleared and the activity finishes before any
        // layout is set, so a later launch opens normally.
        if (exitRequested) {
            exitRequested = false;
            finish();
            return;
        }
        //状态栏颜色
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_photo);

        initViews();

        // Views must be found before this, because the banner and the list both use the containers
        // that initViews looks up.
        showAdIfNeeded();//显示广告

        refreshList(); //拉取显示数据
    }

    @Override
    public void onDestroy() {
        // Releases the banner before the superclass teardown. The banner is null when no ad was
        // created.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Chooses the menu by market flags. Overseas on Google Play uses menu_main when free and
        // menu_main_pro otherwise, overseas elsewhere uses menu_main_intl, and every other case
        // uses menu_main_mi.
        if (MarketLauncher.getInstance().isOverseas()) {
            //国际化
            if (MarketLauncher.getInstance().isGooglePlay()) {
                if (MarketLauncher.getInstance().isFree()) {
                    getMenuInflater().inflate(R.menu.menu_main, menu);
                } else {
                    getMenuInflater().inflate(R.menu.menu_main_pro, menu);
                }
            } else {
                getMenuInflater().inflate(R.menu.menu_main_intl, menu);
            }
        } else {
            getMenuInflater().inflate(R.menu.menu_main_mi, menu);
        }

        // 悬浮广告
        if (AdManager.getInstance().isPlatform("tuia")) {
            // A 40dp square frame holds the floating ad and replaces the first menu item's view,
            // so the inflated menu needs at least one item.
            int size = DisplayUtils.dpToPx(this, 40);
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            addFloatAd(frameLayout);//菜单栏 添加广告
            menu.getItem(0).setActionView(frameLayout);
        }

        return true;
    }

    @Override
    public void onResult(boolean isdistance, float value) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onResume() {
        // Reads both preference values on every return to this screen, before the list is rebuilt.
        positionFlag = PrefUtil.getInt("position_flag");
        factor = PrefUtil.getInt("factor");

        if (bannerAd != null) {
            bannerAd.resume();
        }

        // 返回此界面，直接刷新图片列表
        refreshList();
        // The consent check runs after the list refresh and before the superclass onResume.
        consent.ConsentHelper.getInstance().check(this, null);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always finishes this activity and consumes the key, so no further back handling
            // by the superclass runs.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
