/*
 * Seeds pictures straight into the DAO session, opens the main screen, switches to the history tab
 * and reads what its RecyclerView shows. The helpers build on each other: openHistoryTab clicks
 * the tab and settles, tabView scopes lookups to the second tab's view, and row and shownValues
 * read bound view holders by adapter position. The tests cover order by time, the empty view, the
 * detail screen built from the intent a row tap starts, and deletion both from the list's
 * selection mode and from the detail screen. The list reloads when the main activity resumes.
 */
package com.lordavia.camerarange.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.camerarange.MainActivity;
import com.lordavia.camerarange.PhotoDetailActivity;
import com.lordavia.camerarange.R;
import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.common.MyApp;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testing.ServerRule;

/**
 * The photo-history tab of the main screen: the saved pictures, the detail a tap opens, and delete
 * from the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // room for every row
public class HistoryPhotoFragmentTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Before
    public void startPicasso() {
        // the tab's thumbnails come through Picasso, which the platform starts by its provider
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * The path, built from the time, names no existing file, so saved rows differ only in value,
     * time and kind. The inserted entity is returned to the caller.
     */
    static PictureInfo save(String value, String time, String tips) {
        PictureInfo info = new PictureInfo(null, "/nowhere/" + time + ".jpg", value, time, tips);
        MyApp.getDaoSession().getPictureInfoDao().insert(info);
        return info;
    }

    private static MainActivity openHistoryTab() {
        // The main screen opens on another tab; clicking tab_photo switches to history, and settle
        // lets the list lay out before rows are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_photo).performClick();
        settle();
        return activity;
    }

    /** Runs the layout passes that are due. */
    private static void settle() {
        // Advances the clock by 100 ms instead of a plain idle, so delayed posts also run, not
        // just those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A view of the history tab (the home tab has views of the same ids). */
    private static <T extends View> T tabView(MainActivity activity, int id) {
        // tabs[1] is the history fragment. requireView throws if its view was never created, which
        // would mean the tab click had no effect.
        return activity.tabs[1].requireView().findViewById(id);
    }

    private static RecyclerView list(MainActivity activity) {
        return tabView(activity, R.id.recycler);
    }

    private static View row(MainActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. A screen
        // too short for all rows, or a missed settle, then ends in a NullPointerException here.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> shownValues(MainActivity activity) {
        List<String> values = new ArrayList<>();
        // Every adapter position is read, so every row must be bound; the tall screen qualifier on
        // the class makes that hold.
        for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++) {
            values.add(((TextView) row(activity, i).findViewById(R.id.tv_picture_value)).getText().toString());
        }
        return values;
    }

    @Test
    public void listsSavedPicturesNewestFirst() {
        // Inserted out of time order, so the expected 3.20, 2.10, 1.50 can only come from sorting
        // by time, newest first, and not from insertion order.
        save("1.50", "2024-01-05 10:00:00", "distance");
        save("3.20", "2024-03-01 09:30:00", "height");
        save("2.10", "2024-02-11 18:00:00", "distance");

        MainActivity activity = openHistoryTab();

        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertEquals(View.GONE, tabView(activity, R.id.img_nopicture).getVisibility());
        assertEquals(List.of("3.20", "2.10", "1.50"), shownValues(activity));
        assertEquals("2024-03-01 09:30:00",
                ((TextView) row(activity, 0).findViewById(R.id.tv_picture_time)).getText().toString());
    }

    @Test
    public void showsTheEmptyViewWithoutPictures() {
        MainActivity activity = openHistoryTab();

        assertEquals(View.VISIBLE, tabView(activity, R.id.img_nopicture).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void tapOpensTheDetailWithTheTextOfEachKind() {
        save("1.50", "2024-01-01 10:00:00", "distance");
        save("37.5", "2024-01-02 10:00:00", "angle");
        save("12根", "2024-01-03 10:00:00", "ai");
        MainActivity activity = openHistoryTab();

        List<String> details = new ArrayList<>();
        // Rows are newest first, so position 0 holds the entry saved last. The intent carries the
        // row's position, and a detail activity is built from each intent to read what it renders.
        for (int i = 0; i < 3; i++) {
            row(activity, i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PhotoDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i, intent.getIntExtra("position_detail", -1));
            PhotoDetailActivity detail = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();
            details.add(detail.detailTextView.getText() + " | " + detail.timeTextView.getText());
        }

        // A distance value gets a metre suffix and an angle a degree sign, each after two spaces,
        // while the third kind shows its value unchanged.
        assertEquals(List.of("12根 | 2024-01-03 10:00:00", "37.5  ° | 2024-01-02 10:00:00",
                "1.50  m | 2024-01-01 10:00:00"), details);
    }

    @Test
    public void deleteFromTheListAfterConfirming() {
        save("1.50", "2024-01-01 10:00:00", "distance");
        save("2.10", "2024-01-02 10:00:00", "distance");
        MainActivity activity = openHistoryTab();
        // Outside selection mode the delete button is hidden.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.ib_picture_delete).getVisibility());

        // a long press starts the selection mode, which shows each picture's delete button
        row(activity, 0).performLongClick();
        // Lets the adapter rebind the rows with their delete buttons shown before one is clicked.
        settle();
        row(activity, 0).findViewById(R.id.ib_picture_delete).performClick();
        // cancelling keeps the picture
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_negative).performClick();
        // The count is still two after the cancel, so nothing was removed from the database.
        assertEquals(2, MyApp.getDaoSession().getPictureInfoDao().count());

        row(activity, 0).findViewById(R.id.ib_picture_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive).performClick();
        settle();
        // Row 0 was 2.10, the newer picture, so deleting it leaves 1.50 both on screen and in the
        // DAO.
        assertEquals(List.of("1.50"), shownValues(activity));
        assertEquals(1, MyApp.getDaoSession().getPictureInfoDao().count());

        // the last one: the selection mode ends, and with it the empty view shows
        row(activity, 0).findViewById(R.id.ib_picture_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive).performClick();
        settle();
        assertEquals(0, MyApp.getDaoSession().getPictureInfoDao().count());
        assertEquals(View.VISIBLE, tabView(activity, R.id.img_nopicture).getVisibility());
    }

    @Test
    public void deleteFromTheDetailDropsThePictureFromTheList() {
        save("1.50", "2024-01-01 10:00:00", "distance");
        save("2.10", "2024-01-02 10:00:00", "distance");
        // The controller is kept here, unlike in openHistoryTab, so the main screen can be paused,
        // stopped and later resumed around the detail screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_photo).performClick();
        settle();

        row(main.get(), 0).performClick();
        // Pausing and stopping puts the main screen behind the detail activity, so the later
        // resume runs its reload.
        main.pause().stop();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        PhotoDetailActivity detail = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.detail_delect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive).performClick();
        // Confirming the delete finishes the detail screen, which returns the user to the list.
        assertTrue(detail.isFinishing());

        // back on the list, which reloads on resume
        main.restart().start().resume();
        settle();
        // Row 0, the newer 2.10, was the one deleted from the detail screen, so only 1.50 is left
        // after the reload.
        assertEquals(List.of("1.50"), shownValues(main.get()));
    }
}
