/*
 * Lists the saved picture records, newest first, in a staggered grid, and lets the user open one
 * in a detail screen or delete it. Each time the view is created and on every resume,
 * updateEmptyState queries the database again. It then either rebuilds the adapter through
 * showPictures or shows the empty image. A long press starts a support action mode. While
 * actionMode is non-null, taps do not open details and the adapter's normalMode flag is false;
 * ending the mode restores both. A confirmed delete removes the record, reloads the whole list
 * into the adapter, and ends the action mode when no records are left.
 */
package com.lordavia.camerarange.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordavia.ad.AdBanner;
import com.lordavia.camerarange.MainActivity;
import com.lordavia.camerarange.PhotoDetailActivity;
import com.lordavia.camerarange.R;
import com.lordavia.camerarange.adapter.HomePicturesRecyclerAdapter;
import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.db.xddistance.PictureInfoDao;
import com.lordavia.camerarange.view.Mydialog;
import com.lordavia.common.MyApp;

import java.util.ArrayList;

import app.distancemeter.api.DistanceSdk;

import consent.ConsentHelper;

import dialog.ConfirmDialog;

import util.PrefUtil;

public class HistoryPhotoFragment extends Fragment implements Mydialog.Callback {

    private int positionFlag;
    private int factor;
    private View rootView;
    private RecyclerView recyclerView; // 文件列表
    private HomePicturesRecyclerAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Static, so once getSpanCount has computed it, every instance in the process reuses the value
     * and it is not worked out again.
     */
    private static int spanCount;
    /**
     * Non-null only while the selection action mode is active. onCreateActionMode sets it and
     * onDestroyActionMode clears it; the click handlers read it to choose their behaviour.
     */
    private ActionMode actionMode;
    private SwipeRefreshLayout swipeRefresh;
    private ImageButton backButton;
    private ImageView emptyImage;
    private AdBanner adBanner;


    /**
     * Set by the one-argument constructor or by onAttach. It serves as the context for the
     * adapter, dialogs and intents.
     */
    private MainActivity activity;

    public HistoryPhotoFragment() {
    }

    public HistoryPhotoFragment(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * A fragment the system recreates comes through the empty constructor, so the host is taken
     * here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }


    /**
     * Scales by screen density and adds 0.5 before truncating, so the result is rounded to the
     * nearest pixel. For example, 64 dp at density 2.625 gives 168.0 + 0.5, which truncates to
     * 168.
     */
    public static int dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }


    //初始化图片数据
    private ArrayList queryPictures() {
        return (ArrayList) MyApp.getDaoSession().getPictureInfoDao().queryBuilder()
                .orderDesc(PictureInfoDao.Properties.Time).build().list();
    }

    /**
     * Creates a new adapter and layout manager on every call, so each resume replaces the previous
     * adapter and resets its mode.
     */
    private void showPictures(ArrayList list) {

        adapter = new HomePicturesRecyclerAdapter(activity);
        recyclerView.setVisibility(View.VISIBLE);
        layoutManager = new StaggeredGridLayoutManager(getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemActionListener(new HomePicturesRecyclerAdapter.OnItemActionListener() {
            @Override
            public void onItemLongClick(int position) {
                // Only the first long press enters selection mode. normalMode is cleared before
                // the full refresh so the redraw shows items in the non-normal state.
                if (actionMode == null){
                    adapter.normalMode=false;
                    // startSupportActionMode calls onCreateActionMode, which has already stored
                    // the same mode in actionMode; the returned value is then assigned again.
                    actionMode = activity.startSupportActionMode(actionModeCallback);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemClick(int position, PictureInfo info) {
                // Taps are ignored while the action mode is active.
                if (actionMode == null){
                    Intent intent = new Intent(activity, PhotoDetailActivity.class);
                    Bundle bundle = new Bundle();

                    // The detail screen receives the record as a Serializable together with its
                    // adapter position.
                    bundle.putSerializable("photoBean",info);
                    bundle.putInt("position_detail",position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onDeleteClick(int position) {

                final ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.setTitle(getString(R.string.delete_photo));

                dialog.setPositiveButton(getString(R.string.delete_photo_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the record at the position captured when the listener fired. The
                        // list is then loaded again so that adapter positions match the database.
                        MyApp.getDaoSession().getPictureInfoDao().delete(adapter.getPictures().get(position));

                        ArrayList pictures = queryPictures();
                        adapter.clearPictures();
                        adapter.addPictures(pictures);
                        adapter.notifyDataSetChanged();

                        // Ending the mode with nothing left runs onDestroyActionMode, which shows
                        // the empty image.
                        if (pictures.size() == 0 && actionMode != null){
                            actionMode.finish();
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
        adapter.addPictures(list);
        recyclerView.setAdapter(adapter);
    }



    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            if (actionMode == null) {
                actionMode = mode;
                return true;
            }
            // Refuses a second mode while one is already stored.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any action item simply ends the mode.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode turns taps back into detail navigation. Setting normalMode back
            // to true redraws the items in normal mode.
            actionMode = null;
            adapter.normalMode=true;
            adapter.notifyDataSetChanged();

            //所有图片被删除，显示空界面
            if (adapter.getPictures().size() == 0){
                emptyImage.setVisibility(View.VISIBLE);
            }

        }
    };


    private static void onBackClick(View v) {
        //需要的话，在这里监听返回键
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        recyclerView = rootView.findViewById(R.id.recycler);
        emptyImage = rootView.findViewById(R.id.img_nopicture);
        backButton = rootView.findViewById(R.id.ib_back);

        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light);

        backButton.setOnClickListener(v -> onBackClick(v));


        // Starts in the empty state until updateEmptyState decides what to show.
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
    }

    /**
     * Decides between grid and empty image from a fresh query. It also disables the
     * swipe-to-refresh gesture each time, so the list refreshes only through this method.
     */
    private void updateEmptyState() {
        ArrayList list = queryPictures();
        boolean isEmpty = list == null || list.isEmpty();
        swipeRefresh.setEnabled(false);
        if (!isEmpty) {
            showPictures(list);
            recyclerView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }
    }





    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so layout parameters from the XML root are not applied.
        rootView = inflater.inflate(R.layout.fragment_photo, null);

        // initViews must run first because updateEmptyState uses the views it finds.
        initViews();
        checkVipStatus();
        updateEmptyState();

        return rootView;
    }

    private void checkVipStatus(){
        if (DistanceSdk.getScoreManager().hasUser()) {
            DistanceSdk.getScoreManager().getUser().isVip();
        }
    }

    @Override
    public void onResume() {
        positionFlag = PrefUtil.getInt("position_flag");
        factor = PrefUtil.getInt("factor");

        if (adBanner != null) {
            adBanner.resume();
        }

        // Querying again here makes records added or deleted while the fragment was paused appear.
        updateEmptyState();
        ConsentHelper.getInstance().check(activity, null);

        super.onResume();
    }

    /**
     * Derives the column count from screen width. For example, 1080 px at density 2.625 gives
     * dpToPx(64) = 168, and 168 + 220 = 388, so 1080 / 388 = 2 columns. Any width under 388 px
     * yields 0, which is then clamped to 1.
     */
    public int getSpanCount() {
        if (spanCount > 0){
            return spanCount;
        }else {
            // 根据屏幕宽计算每行放几列
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            spanCount = screenWidth / (dpToPx(activity, 64.0F) + 220);
            if (spanCount< 1) {
                spanCount = 1;
            }
            return spanCount;
        }
    }

    /**
     * Mydialog callback; this fragment takes no action on the result.
     */
    @Override
    public void onResult(boolean isTakePhoto, float max_height) {

    }
}
