/*
 * Checks MainActivity's four tabs through two fields the tests read directly: tabs holds the
 * fragments and tabButtons the matching selectors. A switch comes from a bottom button, the points
 * tab's share link, the go_page extra at creation or on a new intent, or a tab fragment made anew
 * by the fragment factory and added to the same container. Fragment changes take effect only after
 * the main looper is idled, so the switching steps idle it before they assert.
 */
package com.lordavia.camerarange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.fragment.HistoryPhotoFragment;
import com.lordavia.camerarange.fragment.IntegralFragment;
import com.lordavia.camerarange.fragment.MainFragment;
import com.lordavia.camerarange.fragment.SettingFragment;
import com.lordavia.common.MyApp;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Checks all four indices, so a second visible or selected tab fails as well; the visibility
     * message names the tab.
     */
    private static void assertShows(MainActivity main, int tab) {
        for (int i = 0; i < 4; i++) {
            assertEquals("tab " + i, i == tab, main.tabs[i].isVisible());
            assertEquals(i == tab, main.tabButtons[i].isSelected());
        }
    }

    @Test
    public void showsTheFourTabsAndSwitchesBetweenThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.tabs[0] instanceof MainFragment);
        assertTrue(main.tabs[1] instanceof HistoryPhotoFragment);
        assertTrue(main.tabs[2] instanceof IntegralFragment);
        assertTrue(main.tabs[3] instanceof SettingFragment);
        assertShows(main, 0);
        // ll_distance is taken as the home tab's content being on screen.
        assertTrue(main.findViewById(R.id.ll_distance).isShown());

        main.findViewById(R.id.tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(main, 3);
        assertTrue(main.findViewById(R.id.layout_adjust_1).isShown());
        main.findViewById(R.id.tab_integral).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(main, 2);
        // The points tab's "share a measurement" leads to the photos.
        main.tabs[2].getView().findViewById(R.id.score_go_share_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(main, 1);
    }

    /**
     * A tab the system makes anew (after the app's process was ended) comes from the fragment
     * factory through its empty constructor; it then works in its host as the tab this screen made.
     */
    @Test
    public void tabsMadeAnewThroughTheirEmptyConstructorsWorkInTheirHost() {
        // the photos tab's thumbnails come through Picasso, which the platform starts by its provider
        Robolectric.setupContentProvider(PicassoProvider.class);
        // One saved record gives the photos list a row at position 0; its file does not exist.
        MyApp.getDaoSession().getPictureInfoDao().insert(new PictureInfo(null, "/nowhere/a.jpg", "1.50", "2024-01-01 10:00:00", "distance"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment[] remade = new Fragment[4];
        for (int i = 0; i < 4; i++) {
            // Built by class name through the factory, as the system does when it restores
            // fragments, and added on top of the tabs already in the container.
            remade[i] = fragments.getFragmentFactory().instantiate(main.getClassLoader(), main.tabs[i].getClass().getName());
            fragments.beginTransaction().add(R.id.main_container, remade[i]).commitNow();
        }
        // Runs 100 ms of main-looper time so the new fragments are laid out before their views are
        // used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        remade[0].requireView().findViewById(R.id.ll_ruler).performClick();
        assertEquals(RulerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        RecyclerView photos = remade[1].requireView().findViewById(R.id.recycler);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PhotoDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        remade[2].requireView().findViewById(R.id.score_go_share_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // currentTab shows that the link of the new points fragment reached its host.
        assertEquals(1, main.currentTab);
        remade[3].requireView().findViewById(R.id.layout_useshelp).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goPageOpensTheTabOnCreateAndOnANewIntent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("go_page", 2)).setup();
        MainActivity main = controller.get();
        assertShows(main, 2);

        // newIntent delivers the extra to the running activity, and the idle applies the switch.
        controller.newIntent(new Intent().putExtra("go_page", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(main, 1);
        // An intent without the extra keeps the tab.
        controller.newIntent(new Intent());
        assertShows(main, 1);
    }

    @Test
    public void backAsksThroughTheExitSheet() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back only shows the sheet tagged exit and keeps the activity running; the sheet's cancel
        // button is what finishes it.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("exit");
        assertFalse(main.isFinishing());
        sheet.getDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(main.isFinishing());
    }
}
