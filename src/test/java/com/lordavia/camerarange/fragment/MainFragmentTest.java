/*
 * Checks the home tab's tiles: which ones open their screens directly, how the camera and picture
 * permissions gate them, and how paid tiles go through an unlock dialog. That dialog can be lifted
 * by a watched reward ad or by points, or lead to an account. The AR tile first warns on a device
 * without AR. The helpers share the main field: start grants the permissions and builds the
 * activity, tap clicks a view, runs the main looper and takes the next started intent, and
 * unlockDialog finds the showing UnLockDialog among the support fragments.
 */
package com.lordavia.camerarange.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdsConfig;
import com.lordavia.camerarange.AiCameraActivity;
import com.lordavia.camerarange.AngleMeasureActivity;
import com.lordavia.camerarange.Camera2Activity;
import com.lordavia.camerarange.HelpActivity;
import com.lordavia.camerarange.ImageCropActivity;
import com.lordavia.camerarange.MainActivity;
import com.lordavia.camerarange.PaintingActivity;
import com.lordavia.camerarange.R;
import com.lordavia.camerarange.RulerActivity;
import com.lordavia.camerarange.SpiritLevelActivity;
import com.lordavia.common.widget.UnLockDialog;
import com.lordavia.commonui.account.act.LoginActivity;
import com.lordavia.mi.ar.ArActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import core.ScoreManager;
import testing.Ads;
import testing.ServerRule;
import testing.Users;
import testing.Waits;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    private MainActivity main;

    /**
     * answerPermissionRequests answers one request for each entry, so the length of this array
     * sets how many requests it expects.
     */
    private static final String[] CAMERA_AND_PICTURES = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};

    private static void grantCameraAndPictures() {
        // Granted on the application before the activity is built, so the tiles skip the
        // permission flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_PICTURES);
    }

    private void start() {
        grantCameraAndPictures();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so each tap sees only what its own click
        // started, or null when nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertNotNull("nothing opened, " + screen.getSimpleName() + " expected", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private UnLockDialog unlockDialog() {
        // Only a fragment whose dialog exists and is showing counts, so a dismissed UnLockDialog
        // left in the manager is skipped; null means none is showing.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UnLockDialog && ((UnLockDialog) fragment).getDialog() != null
                    && ((UnLockDialog) fragment).getDialog().isShowing()) {
                return (UnLockDialog) fragment;
            }
        }
        return null;
    }

    @Test
    public void ungatedTilesAndHelpIconsOpenTheirScreens() {
        start();
        assertOpens(RulerActivity.class, tap(R.id.ll_ruler));
        assertOpens(SpiritLevelActivity.class, tap(R.id.ll_level));
        assertOpens(AngleMeasureActivity.class, tap(R.id.ll_angle));
        Intent gangjin = tap(R.id.ll_ai_gangjin);
        assertOpens(AiCameraActivity.class, gangjin);
        assertEquals("GANGJIN", gangjin.getStringExtra("TYPE"));
        assertEquals("QIANZI", tap(R.id.ll_ai_qianzi).getStringExtra("TYPE"));
        assertOpens(HelpActivity.class, tap(R.id.iv_distance_more));
        assertOpens(HelpActivity.class, tap(R.id.iv_height_more));
        Intent help = tap(R.id.iv_ai_qianzi_more);
        assertOpens(ImageCropActivity.class, help);
        assertEquals("help_qianzi", help.getStringExtra("type"));
    }

    /**
     * The user's answers to the system's permission requests, one permission at a time.
     */
    private void answerPermissionRequests(boolean grant) {
        for (int i = 0; i < CAMERA_AND_PICTURES.length; i++) {
            Intent request = shadowOf(main).getNextStartedActivity();
            // Each request names the permissions it asks for in this extra. The result below
            // echoes the names with a single grant or deny, which matches a request for one
            // permission.
            String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (grant) {
                // Granting on the application as well as in the result keeps later permission
                // checks in line with the answer.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            }
            // Feeds the answer back as if the system's permission screen had returned, which runs
            // the activity's result handling.
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                            new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aTileAsksForCameraAndPicturesAndOpensOnlyWithThem() {
        // Built without start, so no permission is granted and the tile has to ask for them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_angle).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerPermissionRequests(false);
        // Refused: the reason and the way to the settings; cancelling opens nothing.
        androidx.appcompat.app.AlertDialog rationale = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rationale.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.ll_angle).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerPermissionRequests(true);
        assertOpens(AngleMeasureActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void gatedTilesShowTheUnlockDialogUntilAWatchedAdGivesAFreeUse() {
        start();
        // Declaring AR support lets the AR tile go straight to its unlock dialog instead of the
        // warning covered by the last test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AR, true);
        assertNull(tap(R.id.ll_distance));
        UnLockDialog dialog = unlockDialog();
        assertFalse(dialog.locked);
        // Buying VIP needs an account first.
        dialog.getDialog().findViewById(R.id.tv_vip_go).performClick();
        assertOpens(LoginActivity.class, shadowOf(main).getNextStartedActivity());

        int[] tiles = {R.id.ll_distance, R.id.ll_height, R.id.ll_painting, R.id.ll_ar};
        Class<?>[] screens = {Camera2Activity.class, Camera2Activity.class, PaintingActivity.class, ArActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            assertNull(tap(tiles[i]));
            unlockDialog().getDialog().findViewById(R.id.look_ads).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The reward ad is shown over the screen; watching it gives one free use of the tile.
            Ads.closeFullScreenAd();
            Intent opened = tap(tiles[i]);
            if (i < 2) {
                // Distance and height first ask for the person's height.
                assertNull(opened);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                opened = shadowOf(main).getNextStartedActivity();
                // The type extra carries the tile's index: 0 for distance and 1 for height.
                assertEquals(i, opened.getIntExtra("type", -1));
            }
            assertOpens(screens[i], opened);
        }
    }

    @Test
    public void withTheRewardAdSwitchedOffWatchingAnAdEndsTheWaitWithAMessage() throws Exception {
        start();
        // Parses an ads config whose reward strategy has show set to false, so a reward ad is
        // never shown.
        AdManager.getInstance().setAdsConfig(AdsConfig.parse("{\"strategies\": {\"reward\": {\"type\": \"reward\", \"show\": false}}}"));
        assertNull(tap(R.id.ll_distance));
        unlockDialog().getDialog().findViewById(R.id.look_ads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the loading dialog is closed again, and the user is told
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.show_reward_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void redeemingEnoughPointsOpensATileAndTooFewPointsDoNot() {
        start();
        Users.logIn(server, "points@example.com");
        // Sign-in gives 10 points: too few for distance at 20, but enough for painting at 10.
        main.tabs[2].getView().findViewById(R.id.score_sign_in_click).performClick();
        Waits.until(() -> ScoreManager.getInstance().getScore() == 10);
        shadowOf(Looper.getMainLooper()).idle();

        // Distance costs 20 points: the unlock dialog, whose "get points" leads to the points tab.
        assertNull(tap(R.id.ll_distance));
        UnLockDialog dialog = unlockDialog();
        assertNotNull(dialog);
        dialog.getDialog().findViewById(R.id.tv_score_go).performClick();
        // Tab index 2 is the points tab, and leaving the dialog this way spends nothing.
        assertEquals(2, main.currentTab);
        assertEquals(10, ScoreManager.getInstance().getScore());

        // The painting level costs 10: they are spent on the server and the screen opens.
        main.findViewById(R.id.ll_painting).performClick();
        // The painting screen opens only after the server reply, so the test waits for a started
        // intent; peek leaves it in place for the next line.
        Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertOpens(PaintingActivity.class, shadowOf(main).getNextStartedActivity());
        // 10 points minus the 10 the painting level costs leaves 0.
        Waits.until(() -> ScoreManager.getInstance().getScore() == 0);
    }

    @Test
    public void theArTileWarnsOnADeviceWithoutArAndGoesOnToItsGate() {
        start();
        // This test declares no AR feature, so the tile shows its warning before anything else.
        main.findViewById(R.id.ll_ar).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.confirm_negative).performClick();
        // Choosing the negative button ends the flow, so no unlock dialog follows.
        assertNull(unlockDialog());

        main.findViewById(R.id.ll_ar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(unlockDialog());
        // With the warning accepted, the tile reaches its gate but opens no screen until it is
        // unlocked.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
