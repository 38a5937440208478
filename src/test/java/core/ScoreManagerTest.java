/*
 * Drives ScoreManager against the ServerRule's server and reads totals back through queryScore.
 * The tests show that a daily sign-in pays only once and that an exchange spends points only while
 * the balance covers it.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.ScoreAll;

import app.distancemeter.api.DistanceSdk;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testing.Accounts;
import testing.ServerRule;
import testing.Waits;

@RunWith(RobolectricTestRunner.class)
public class ScoreManagerTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void signsInOnceADay() {
        // Each test uses its own phone number, so the account starts with no points and the +10
        // sign-in lands on a total of 10.
        Accounts.registerPhone(server, "13300000001", "pass41");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ScoreManager.getInstance().signIn(activity, null);
        // The assertions wait for the dialog or toast instead of running straight after the call,
        // so they don't run before the server's reply has been shown.
        Waits.until(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(Shadows.shadowOf(dialog).getMessage().toString().contains("+10 points"));
        assertEquals(10, ScoreManager.getInstance().getScore());

        ScoreManager.getInstance().signIn(activity, null);
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Already received today", ShadowToast.getTextOfLatestToast());
        // After the second sign-in the server total is still 10, so the refusal is more than a
        // toast shown over a granted reward.
        assertEquals(10, Accounts.<ScoreAll>answer(ScoreManager.getInstance().queryScore()).getData().getScore());
    }

    @Test
    public void exchangeNeedsEnoughPoints() {
        Accounts.registerPhone(server, "13300000002", "pass42");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScoreManager.getInstance().grantAdReward(activity);
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("+35 points", ShadowToast.getTextOfLatestToast());

        ResponseResult<ScoreAll> spent = Accounts.answer(DistanceSdk.getScoreManager().exchangeScore("RULE_AR_DISTANCE"));
        assertEquals(0, spent.getCode());
        // The ad reward brings the balance to 35, and 15 left means one RULE_AR_DISTANCE exchange
        // costs 20. That is more than the 15 now held, so the next exchange is refused with code
        // 2001 and the balance stays at 15.
        assertEquals(15, spent.getData().getScore());

        ResponseResult<ScoreAll> refused = Accounts.answer(DistanceSdk.getScoreManager().exchangeScore("RULE_AR_DISTANCE"));
        assertEquals(2001, refused.getCode());
        assertEquals(15, Accounts.<ScoreAll>answer(ScoreManager.getInstance().queryScore()).getData().getScore());
    }
}
