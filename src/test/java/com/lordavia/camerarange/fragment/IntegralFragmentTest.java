/*
 * Exercises the points tab against a test server. Each test builds the main screen, logs in a
 * fresh user, switches to the third tab and waits until the balance text reads 0. From there it
 * checks that the daily sign-in adds 10 only once a day, that the history and rules pages open
 * with server data, and that spending points lowers the balance but is refused locally when it is
 * too low. It also checks that closing a watched reward ad raises the balance to 35. Waits.until
 * is used wherever a value depends on a server reply, since those arrive after the click returns.
 */
package com.lordavia.camerarange.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.camerarange.IntegralHistoryActivity;
import com.lordavia.camerarange.MainActivity;
import com.lordavia.camerarange.R;
import com.lordavia.camerarange.ScoreRuleActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import core.ScoreManager;
import testing.Ads;
import testing.ServerRule;
import testing.Users;
import testing.Waits;

@RunWith(RobolectricTestRunner.class)
public class IntegralFragmentTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    private MainActivity main;

    /**
     * A new user on the points tab; it shows the balance the server sent.
     */
    private View pointsTab(String email) {
        // The activity is built before the login, so the wait below is what confirms that the new
        // user's zero balance has arrived.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Users.logIn(server, email);
        main.findViewById(R.id.tab_integral).performClick();
        // tabs[2] is the points fragment; the tab click gives it a view.
        View tab = main.tabs[2].getView();
        Waits.until(() -> text(tab, R.id.score_score).equals("0"));
        return tab;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void signIn(View tab) {
        tab.findViewById(R.id.score_sign_in_click).performClick();
        // Sign-in is confirmed by the balance text reaching 10, so callers continue from a known
        // balance of 10.
        Waits.until(() -> text(tab, R.id.score_score).equals("10"));
    }

    @Test
    public void dailySignInGivesPointsOnce() {
        View tab = pointsTab("signin@example.com");
        signIn(tab);
        assertTrue(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message))
                .getText().toString().contains("+10 points"));
        TextView button = tab.findViewById(R.id.score_sign_in_click);
        // The disabled button and the 1/1 day count show that the sign-in is recorded on the tab.
        assertFalse(button.isEnabled());
        assertEquals("1/1", text(tab, R.id.score_day));

        // A second try the same day is refused by the server and gives nothing.
        button.performClick();
        Waits.until(() -> "Already received today".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second attempt leaves the balance at the 10 from the first sign-in.
        assertEquals(10, ScoreManager.getInstance().getScore());
    }

    @Test
    public void historyAndRulesPagesOpenFromThePointsTab() {
        View tab = pointsTab("history@example.com");
        signIn(tab);
        tab.findViewById(R.id.score_history).performClick();
        Intent historyIntent = shadowOf(main).getNextStartedActivity();
        IntegralHistoryActivity history = Robolectric.buildActivity(IntegralHistoryActivity.class, historyIntent).setup().get();
        // The adapter fills from a server reply; waiting on its data keeps the layout from running
        // on an empty list.
        Waits.until(() -> !history.adapter.data.isEmpty());
        RecyclerView list = history.findViewById(R.id.integralListView);
        // The list is measured and laid out by hand in a 1000 by 1000 box so that row children
        // exist for getChildAt to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.getChildAt(0);
        assertEquals("Daily sign-in", text(row, R.id.tv_integral_name));
        assertEquals("+10", text(row, R.id.tv_integral_score));

        tab.findViewById(R.id.score_rule).performClick();
        Intent rulesIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScoreRuleActivity.class.getName(), rulesIntent.getComponent().getClassName());
        // The rules text is found through the decor view, which holds the activity's whole window.
        String rules = text(Robolectric.buildActivity(ScoreRuleActivity.class, rulesIntent).setup().get().getWindow().getDecorView(), R.id.tv_rules);
        assertTrue(rules, rules.contains("Daily sign-in: +10 points"));
        assertTrue(rules, rules.contains("Distance measure: -20 points"));
    }

    @Test
    public void pointsBuyAFeatureUseOnlyWhileTheBalanceCoversIt() {
        View tab = pointsTab("exchange@example.com");
        signIn(tab);
        // Lets the tab apply the sign-in result before a feature is bought.
        shadowOf(Looper.getMainLooper()).idle();
        tab.findViewById(R.id.score_use_picture_calibration).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.score_use_dialog_confirm).performClick();
        // The balance going from 10 to 0 means the feature cost 10, and its use count now starts
        // with 1.
        Waits.until(() -> text(tab, R.id.score_score).equals("0"));
        assertTrue(text(tab, R.id.score_use_picture_calibration).startsWith("1"));

        // Nothing left: the tab refuses before asking the server.
        tab.findViewById(R.id.score_use_picture_calibration).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.score_use_dialog_confirm).performClick();
        assertEquals("Not enough points", ShadowToast.getTextOfLatestToast());
        // The count still starts with 1, so the refused attempt added no use.
        assertTrue(text(tab, R.id.score_use_picture_calibration).startsWith("1"));
    }

    @Test
    public void aWatchedRewardAdGivesPoints() {
        View tab = pointsTab("reward@example.com");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.watch_ads_group).getVisibility());
        tab.findViewById(R.id.score_go_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Ads.closeFullScreenAd();
        // This test skips sign-in, so all of the 35 comes from the watched ad on top of the
        // starting 0.
        Waits.until(() -> ScoreManager.getInstance().getScore() == 35);
    }
}
