/*
 * Tests how the home screen asks for permissions. Tapping a tool first shows a dialog that
 * explains what it needs. Agreeing requests each missing permission in turn and shows a tip popup
 * during the system request, and the result handler hides the tip and goes on to the tool. Setup
 * grants the photo permission and opens the angle tool, so only the camera remains. The tests play
 * the system side by hand: Robolectric records each request, and the test grants the permission on
 * the application shadow and then calls onRequestPermissionsResult itself.
 */
package com.lordavia.userdatacollection.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.lordavia.camerarange.AngleMeasureActivity;
import com.lordavia.camerarange.MainActivity;
import com.lordavia.camerarange.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The permission tips of the home screen's tools: the dialog that explains the permissions a
 * tool needs, then one tip per permission while the system asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTipTest {
    /**
     * Built fresh in each setup; the tests read its tipPopup, tipTextView and checkingPermissions
     * fields directly.
     */
    private MainActivity main;

    @Before
    public void openTheAngleTool() {
        // Photos are allowed already, so only the camera is asked for.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tap opens the explanation dialog that every test starts from.
        main.findViewById(R.id.ll_angle).performClick();
    }

    /**
     * Returns the latest alert dialog after checking that its message includes the camera
     * description, the one permission setup leaves ungranted.
     */
    private static AlertDialog tipDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString();
        assertTrue(text, text.contains(dialog.getContext().getString(R.string.desc_camera)));
        return dialog;
    }

    @Test
    public void eachPermissionAskedForShowsItsTip() {
        tipDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click is handed on through the main looper, which must be idled before the
        // request and the tip exist.
        ShadowLooper.idleMainLooper();

        assertTrue(main.tipPopup.isShowing());
        assertEquals(main.getString(R.string.desc_camera), main.tipTextView.getText().toString());
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(main).getLastRequestedPermission();
        assertEquals(20, request.requestCode);
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), java.util.Arrays.asList(request.requestedPermissions));

        // Granted on the shadow before the result is delivered, so the permission is already held
        // when the handler sees the result.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(20, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(main.tipPopup.isShowing());
        assertEquals(AngleMeasureActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingTheTipAsksForNothing() {
        tipDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(Shadows.shadowOf(main).getLastRequestedPermission());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        // A cancelled check leaves the flag false, as a completed one does.
        assertFalse(main.checkingPermissions);
    }

    /** Asks for one permission through the tip dialog, as the user allows it. */
    private void allow(String permission, int requestCode) {
        // Agrees to the showing tip dialog and checks that exactly this permission was requested
        // under this code. It then grants the permission and delivers a granted result for it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(main).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertEquals(Collections.singletonList(permission), java.util.Arrays.asList(request.requestedPermissions));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        main.onRequestPermissionsResult(requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void aCheckStartedOnTheResultOfAnotherGetsItsOwnResult() {
        // Cancels the angle tool's check first, so the checks below start with no check running.
        tipDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<String> results = new ArrayList<>();
        // The maps hold permission to description; an empty description makes the tip fall back to
        // the built-in text, as the last test shows.
        Map<String, String> camera = new HashMap<>();
        camera.put(Manifest.permission.CAMERA, "");
        Map<String, String> microphone = new HashMap<>();
        microphone.put(Manifest.permission.RECORD_AUDIO, "");

        // The camera first; once it is given, the microphone.
        assertTrue(main.checkAndRequestPermission(30, camera, (code, granted, ungranted, autoCheck) -> {
            results.add(code + " " + granted);
            // Started from inside the first callback while the first check is still ending, yet it
            // must reach its own callback with code 31.
            main.checkAndRequestPermission(31, microphone, (code2, granted2, ungranted2, autoCheck2) -> results.add(code2 + " " + granted2), false);
        }, false));
        // Each allow needs a showing tip dialog, so the microphone's dialog must have opened from
        // within the camera's result.
        allow(Manifest.permission.CAMERA, 30);
        allow(Manifest.permission.RECORD_AUDIO, 31);

        // Each callback received only its own code and permission, printed in List's bracketed
        // form.
        assertEquals(List.of("30 [" + Manifest.permission.CAMERA + "]", "31 [" + Manifest.permission.RECORD_AUDIO + "]"), results);
        assertFalse(main.checkingPermissions);
    }

    @Test
    public void aPermissionWithoutItsOwnTextGetsTheBuiltInOneAsPlainText() {
        ConsentManager consent = new ConsentManager();
        // With an empty text in the map, the description is the built-in label and description
        // joined by one space, with no markup.
        assertEquals(main.getString(R.string.udc_label_record_audio) + " " + main.getString(R.string.udc_desc_record_audio),
                consent.getPermissionDescription(main, Manifest.permission.RECORD_AUDIO, Collections.singletonMap(Manifest.permission.RECORD_AUDIO, "")));
    }
}
