/*
 * Drives the crop screen under Robolectric against a server held by a class rule. Every test gets
 * there through openCropScreen, which draws a photo, sends it through the AI camera's gallery pick
 * and waits for the crop view to hold the picture. The first scan tap meets the unlock dialog, and
 * watchRewardAd walks that dialog to the ad's Close button. A later tap counts, and the tests read
 * the result from the count text view and from the single saved PictureInfo row. The helpers share
 * no fields, and the @After hook signs out the user that the points tests sign in.
 */
package com.lordavia.camerarange;

import com.lordavia.commonapi.NetworkManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.common.MyApp;
import com.lordavia.common.widget.UnLockDialog;
import com.yalantis.ucrop.view.UCropView;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.distancemeter.api.DistanceSdk;
import core.RewardHelper;
import core.ScoreManager;
import testing.Accounts;
import testing.ServerRule;
import testing.Waits;

/**
 * The AI count: a picture picked in the AI camera is cropped, counted by the AI service (the
 * stand-in counts bright discs) and saved, behind the gate of free uses and points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFdImageDecoder.class)
public class ImageCropActivityTest {
    /**
     * Started once for the class, so every test shares the same server; each points test registers
     * its own phone number.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    @After
    public void signOut() {
        // Ends any session a points test opened, so a test that expects the signed-out gate of
        // free uses starts signed out.
        NetworkManager.getUserManager().logout();
    }

    /**
     * A 3:4 photo of three bar ends (white discs) and a thin scratch on a dark ground.
     */
    private static File photo() throws Exception {
        // 300 by 400 gives the 3:4 shape, and TYPE_INT_RGB has no alpha channel, which the JPEG
        // writer of ImageIO needs.
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(30, 30, 30));
        g.fillRect(0, 0, 300, 400);
        g.setColor(Color.WHITE);
        // Three 40-pixel discs spread well apart; the tests expect a count of 3.
        g.fillOval(60, 80, 40, 40);
        g.fillOval(180, 130, 40, 40);
        g.fillOval(130, 280, 40, 40);
        g.setStroke(new BasicStroke(2));
        // A 2-pixel line near the bottom edge, from (30,350) to (270,385), is bright too but must
        // not add to the count.
        g.drawLine(30, 350, 270, 385);
        g.dispose();
        // The file has a fixed name in the cache, so each call overwrites the same file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bundle.jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * The rebar count as the app opens it: the AI camera screen of the home tile, its gallery
     * button, and the picked photo.
     */
    private static ImageCropActivity openCrop() throws Exception {
        return openCropScreen().get();
    }

    /**
     * Returns the controller rather than the activity so that the rotation test can recreate the
     * screen.
     */
    private static ActivityController<ImageCropActivity> openCropScreen() throws Exception {
        // Camera and media-read permissions are granted up front, so neither the camera screen nor
        // the gallery pick stops at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), AiCameraActivity.class).putExtra("TYPE", "GANGJIN");
        AiCameraActivity camera = Robolectric.buildActivity(AiCameraActivity.class, tile).setup().get();
        camera.findViewById(R.id.photo_album).performClick();
        // The gallery button starts a pick for a result. Answering it with the photo's file Uri
        // makes the camera screen start the crop screen, whose intent is taken next.
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        Intent intent = shadowOf(camera).getNextStartedActivity();
        ActivityController<ImageCropActivity> crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup();
        UCropView cropView = crop.get().findViewById(R.id.UCropView);
        // The crop view is not yet filled when setup returns, so this waits for its drawable
        // before any test taps scan.
        Waits.until(() -> cropView.getCropImageView().getDrawable() != null);
        return crop;
    }

    /**
     * The text stays empty until a count is shown, and the tests poll it for that.
     */
    private static String count(ImageCropActivity crop) {
        return ((TextView) crop.findViewById(R.id.tv_aiNum)).getText().toString();
    }

    private static UnLockDialog unlockDialog(ImageCropActivity crop) {
        // Idling lets a dialog fragment committed by a click attach. Only a showing dialog is
        // returned and null otherwise, which lets the rotation test see the close.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment fragment : crop.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UnLockDialog && ((UnLockDialog) fragment).getDialog().isShowing()) {
                return (UnLockDialog) fragment;
            }
        }
        return null;
    }

    /** "Watch an ad" in the unlock dialog, and the reward ad watched to its end. */
    private static void watchRewardAd(ImageCropActivity crop) {
        // Expects the unlock dialog to be showing; a null from unlockDialog would throw here.
        unlockDialog(crop).rootView.findViewById(R.id.look_ads).performClick();
        // The ad comes up as the latest dialog with a Close button, which is polled for until it
        // shows and then tapped, after which the tests expect the reward.
        Waits.until(() -> closeButton(ShadowDialog.getLatestDialog()) != null);
        closeButton(ShadowDialog.getLatestDialog()).performClick();
    }

    private static Button closeButton(Dialog dialog) {
        // A missing or hidden dialog gives null, so the wait keeps polling.
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), "Close");
    }

    /**
     * Depth-first search of the view tree that returns the first Button, in child order, whose
     * text equals the given text, or null.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static PictureInfo savedCount() {
        // Waits for exactly one row before reading it, so a second saved row would keep this wait
        // from ending.
        Waits.until(() -> MyApp.getDaoSession().getPictureInfoDao().count() == 1);
        return (PictureInfo) MyApp.getDaoSession().getPictureInfoDao().loadAll().get(0);
    }

    @Test
    public void countsWithAFreeUseFromTheRewardAdAndSavesTheCount() throws Exception {
        ImageCropActivity crop = openCrop();

        // no VIP, no free use, not signed in: the unlock dialog instead of a count
        crop.findViewById(R.id.tv_scan).performClick();
        assertNotNull(unlockDialog(crop));
        watchRewardAd(crop);
        // The finished ad granted one free use.
        assertEquals(1, RewardHelper.getSteelTimes());

        crop.findViewById(R.id.tv_scan).performClick();
        Waits.until(() -> !count(crop).isEmpty());

        assertEquals("3", count(crop));
        assertEquals(View.VISIBLE, crop.findViewById(R.id.tv_reCrop).getVisibility());
        PictureInfo saved = savedCount();
        // The saved distance is the count with its unit suffix, and the tips value marks the
        // record as an AI count.
        assertEquals("3根", saved.getDistance());
        assertEquals("ai", saved.getTips());
        assertTrue(new File(saved.getPath()).isFile());
        // The count used up the free use.
        assertEquals(0, RewardHelper.getSteelTimes());
    }

    @Test
    public void theUnlockDialogOutlivesARotation() throws Exception {
        ActivityController<ImageCropActivity> crop = openCropScreen();
        crop.get().findViewById(R.id.tv_scan).performClick();
        assertNotNull(unlockDialog(crop.get()));

        // recreate destroys and rebuilds the activity, as a rotation does; the dialog must come
        // back showing without another tap.
        crop.recreate();
        UnLockDialog dialog = unlockDialog(crop.get());
        assertNotNull(dialog);
        dialog.rootView.findViewById(R.id.close).performClick();
        // Its close button leaves no dialog showing.
        assertNull(unlockDialog(crop.get()));
    }

    /**
     * A new user signed in on the crop screen: too few points, so the unlock dialog, whose reward
     * ad gives the signed-in user points (35).
     */
    private static ImageCropActivity openCropWithAdPoints(String phone) throws Exception {
        Accounts.registerPhone(server, phone, "secret123");
        ScoreManager.getInstance().refreshScore();
        // Waits until the new account's refreshed score reads 0, so the scan gate sees too few
        // points.
        Waits.until(() -> ScoreManager.getInstance().getScoreAll() != null && ScoreManager.getInstance().getScore() == 0);
        ImageCropActivity crop = openCrop();

        crop.findViewById(R.id.tv_scan).performClick();
        assertNotNull(unlockDialog(crop));
        watchRewardAd(crop);
        // For a signed-in user the ad pays points, 35, instead of a free use.
        Waits.until(() -> ScoreManager.getInstance().getScore() == 35);
        return crop;
    }

    @Test
    public void signedInExchangesPointsForAUseOnlyWithEnoughPoints() throws Exception {
        ImageCropActivity crop = openCropWithAdPoints("13800000002");

        crop.findViewById(R.id.tv_scan).performClick();
        Waits.until(() -> !count(crop).isEmpty());

        assertEquals("3", count(crop));
        assertEquals("3根", savedCount().getDistance());
        // 30 points spent on the server for the use, which the count took
        ScoreManager.getInstance().refreshScore();
        // 35 points less 30 for the exchange leaves 5.
        Waits.until(() -> ScoreManager.getInstance().getScore() == 5);
        // The exchanged use went to the count, so no free use is left.
        assertEquals(0, RewardHelper.getSteelTimes());
    }

    @Test
    public void anExchangeTheServerRefusesEndsTheWaitWithItsAnswer() throws Exception {
        ImageCropActivity crop = openCropWithAdPoints("13800000003");
        // 20 of them spent meanwhile on another device, which this screen has not heard of
        assertEquals(0, Accounts.answer(DistanceSdk.getInstance().exchangeScore("RULE_AR_DISTANCE")).getCode());

        crop.findViewById(R.id.tv_scan).performClick();
        // The latest dialog right after the tap is the loading dialog, which must be gone once the
        // refusal toast shows.
        Dialog loading = ShadowDialog.getLatestDialog();
        Waits.until(() -> "Not enough points".equals(ShadowToast.getTextOfLatestToast()));

        // A refusal leaves the crop view up, grants no use and saves nothing.
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, crop.findViewById(R.id.UCropView).getVisibility());
        assertEquals(0, RewardHelper.getSteelTimes());
        assertEquals(0, MyApp.getDaoSession().getPictureInfoDao().count());
    }

    @Test
    public void resetCropShowsThePictureToCropAgain() throws Exception {
        ImageCropActivity crop = openCrop();
        crop.findViewById(R.id.tv_scan).performClick();
        // The first tap is known to open the unlock dialog, so it is not checked here.
        watchRewardAd(crop);
        crop.findViewById(R.id.tv_scan).performClick();
        Waits.until(() -> !count(crop).isEmpty());
        savedCount();

        // refused right after the save
        crop.findViewById(R.id.tv_reCrop).performClick();
        // A tap right after the save only brings the click_business toast. The 1.5 s sleep lets
        // the second tap be taken.
        assertEquals(crop.getString(R.string.click_business), ShadowToast.getTextOfLatestToast());
        Thread.sleep(1500);
        crop.findViewById(R.id.tv_reCrop).performClick();

        assertEquals(View.VISIBLE, crop.findViewById(R.id.UCropView).getVisibility());
        // The reset brings back the crop view and the first bottom bar, hides the result image and
        // the second bar, and clears the count.
        assertEquals(View.INVISIBLE, crop.findViewById(R.id.iv_image).getVisibility());
        assertEquals(View.VISIBLE, crop.findViewById(R.id.cl_bottom).getVisibility());
        assertEquals(View.GONE, crop.findViewById(R.id.cl_bottom2).getVisibility());
        assertEquals("", count(crop));
    }

    @Test
    public void aRefusedServiceTokenFailsTheCountWithoutUsingTheFreeUse() throws Exception {
        // a token the service no longer knows, kept from before
        RuntimeEnvironment.getApplication().getSharedPreferences("ai_msg", 0).edit()
                .putString("ai_token", "ai-forgotten").putLong("ai_token_expires", Long.MAX_VALUE).commit();
        ImageCropActivity crop = openCrop();
        crop.findViewById(R.id.tv_scan).performClick();
        watchRewardAd(crop);

        crop.findViewById(R.id.tv_scan).performClick();
        Waits.until(() -> crop.getString(R.string.Identification_failed).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(View.VISIBLE, crop.findViewById(R.id.UCropView).getVisibility());
        // The failure keeps the free use at 1 and saves no row.
        assertEquals(1, RewardHelper.getSteelTimes());
        assertEquals(0, MyApp.getDaoSession().getPictureInfoDao().count());
        // the next try asks for a new token and counts
        crop.findViewById(R.id.tv_scan).performClick();
        Waits.until(() -> !count(crop).isEmpty());
        assertEquals("3", count(crop));
    }

    @Test
    public void helpShowsTheSamplePictureWithItsCount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The help button of the home tile opens the crop screen in its help mode.
        main.findViewById(R.id.iv_ai_gangjin_more).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ImageCropActivity help = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();

        // Help mode shows the fixed count of 65, with no crop view, bottom bar or re-crop button.
        assertEquals("65", count(help));
        assertEquals(View.GONE, help.findViewById(R.id.UCropView).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.cl_bottom).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.tv_reCrop).getVisibility());
        // The picture is checked by the resource id the drawable was created from.
        assertEquals(R.drawable.gangjin_help,
                shadowOf(((android.widget.ImageView) help.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId());
    }
}
