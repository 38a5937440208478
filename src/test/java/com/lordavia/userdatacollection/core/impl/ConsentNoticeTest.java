/*
 * Tests the consent notice the splash screen shows on start and the policy update check that
 * follows agreement. The notice is an AlertDialog read through ShadowAlertDialog. Answering a
 * button idles the main looper so that the flags in the udc_default_prefers preferences are
 * written before the test reads them. After agreement the splash opens the main screen after a
 * delay that the tests cover by idling eight seconds. The policy check runs in the background, so
 * tests poll the preferences for its result. The last test unzips a policy into a folder reached
 * through a symbolic link.
 */
package com.lordavia.userdatacollection.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.lordavia.camerarange.MainActivity;
import com.lordavia.camerarange.R;
import com.lordavia.common.act.SplashActivity;
import com.umeng.commonsdk.UMConfigure;

import appserver.PrivacyPolicy;
import testing.ServerRule;
import testing.Waits;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.ResponseBody;

/**
 * The consent notice the splash screen asks for on start, and the privacy-policy check that
 * follows an agreement (answered by the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentNoticeTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    /**
     * The preferences file the consent code keeps its flags in; mode 0 is MODE_PRIVATE.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("udc_default_prefers", 0);
    }

    private static SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Taps a button of the notice; the dialog hands the tap on through the main looper. */
    private static void answer(int button) {
        notice().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the latest alert dialog only while it is showing, so a notice that was already
     * dismissed counts as none.
     */
    private static AlertDialog notice() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void agreeingIsStoredAndTheSplashGoesOn() {
        SplashActivity splash = start();
        AlertDialog notice = notice();
        String text = ((TextView) notice.findViewById(R.id.alertMessage)).getText().toString();
        // The splash lists the camera and installed apps, not the other permissions.
        assertTrue(text, text.contains(splash.getString(R.string.udc_desc_camera)));
        assertTrue(text.contains(splash.getString(R.string.udc_desc_query_install_packages)));
        assertFalse(text.contains(splash.getString(R.string.udc_desc_access_fine_location)));

        answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(prefs().getBoolean("udc_compliance_has_shown", false));
        assertTrue(prefs().getBoolean("udc_user_has_agreed", false));
        assertTrue(prefs().getBoolean("udc_collection_enabled", false));
        // Idling eight seconds of main-looper time runs the splash's delayed step that opens the
        // main screen.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectingClosesTheAppAndTheNextStartAsksAgain() {
        // Reset so the reporting check below reflects this start and not a flag left set by an
        // earlier test.
        UMConfigure.initialized = false;
        SplashActivity splash = start();
        answer(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(splash.isFinishing());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
        assertFalse(UMConfigure.isReporting());
        assertTrue(prefs().getBoolean("udc_compliance_has_shown", false));
        // A default of true makes this assertion fail unless the key is actually stored as false.
        assertFalse(prefs().getBoolean("udc_user_has_agreed", true));

        // The notice counts as shown, but agreement is false, so this start must show it again.
        start();
        assertNotNull(notice());
    }

    @Test
    public void secondStartShowsNoNotice() {
        start();
        answer(DialogInterface.BUTTON_POSITIVE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The policy check after the agreement finds the server's policy no newer than the app's.
        Waits.until(() -> prefs().getLong("udc_privacy_policy_last_check_time", 0) != 0);
        // Clears the recorded dialogs so notice() below sees only what the second start shows.
        ShadowAlertDialog.reset();

        SplashActivity second = start();
        assertNull(notice());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerPolicyIsDownloadedOnceADayAndAsksForAgreementAgain() {
        PrivacyPolicy policy = server.server.module(PrivacyPolicy.class);
        // Version 3 is newer than the app's version 2, so agreeing triggers a download; the
        // finally block restores 2 for the other tests sharing this server.
        policy.version = 3;
        try {
            start();
            answer(DialogInterface.BUTTON_POSITIVE);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The version and the cleared agreement are written one after the other on a background thread.
            Waits.until(() -> "3".equals(prefs().getString("udc_privacy_policy_version", null))
                    && !prefs().getBoolean("udc_user_has_agreed", true));
            String local = prefs().getString("udc_privacy_policy_local", "");
            // The page is stored as a file URI; dropping the scheme gives the path whose file must
            // exist.
            assertTrue(local, local.startsWith("file://") && local.endsWith("privacy_policy.html"));
            assertTrue(new File(local.substring("file://".length())).isFile());

            ShadowAlertDialog.reset();
            // The cleared agreement is why this start shows the notice again.
            start();
            assertNotNull(notice());

            // Once a day: a still newer policy is not asked for until tomorrow.
            policy.version = 4;
            // Called directly with the app's version 2: a check already ran today, so it emits no
            // value and fails with that message even though version 4 is on the server.
            new ConsentManager().checkPolicyUpdate(RuntimeEnvironment.getApplication(), 2, "huaweiFree").test()
                    .assertNoValues().assertErrorMessage("No updated:每天仅请求一次");
        } finally {
            policy.version = 2;
        }
    }

    /** On a device the app's folders are reached through a link (/data/user/0 leads to /data/data). */
    @Test
    public void aPolicyFolderReachedThroughALinkGetsTheDownloadedPage() throws Exception {
        // The real folder will receive the page, and the link user0 points at its parent data, so
        // user0/privacy_policy is the same folder reached through the link.
        File real = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/privacy_policy");
        assertTrue(real.mkdirs());
        File linked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "user0");
        Files.createSymbolicLink(linked.toPath(), new File(RuntimeEnvironment.getApplication().getFilesDir(), "data").toPath());
        // An in-memory zip holding a single entry, privacy_policy.html.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("privacy_policy.html"));
            out.write("<html><body>Policy</body></html>".getBytes(StandardCharsets.UTF_8));
        }

        // Unzips into the folder named through the link; ResponseBody.create accepts a null media
        // type.
        File[] files = new ConsentManager().unzipPolicy(ResponseBody.create(null, zip.toByteArray()), new File(linked, "privacy_policy"));

        assertEquals(1, files.length);
        // The page must appear in the real folder, showing the link was followed and not refused.
        assertTrue(new File(real, "privacy_policy.html").isFile());
    }
}
