/*
 * Checks that rows on a MainActivity screen open WebViewActivity on a page bundled in the app's
 * assets. settings() starts MainActivity, open() clicks a row and builds the WebViewActivity from
 * the recorded intent, and assertShipped() proves that the loaded url names a readable asset. The
 * feedback row is checked to close its page at once.
 */
package com.lordavia.userdatacollection.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.lordavia.camerarange.MainActivity;
import com.lordavia.camerarange.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;

/**
 * The privacy policy and user agreement pages, opened from the settings tab.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** Taps a settings row and opens the page it starts; returns the page's loaded url. */
    private static WebViewActivity open(MainActivity main, int row) {
        main.findViewById(row).performClick();
        // Robolectric records a started activity's intent without launching it, so the test takes
        // that intent and builds the activity itself with setup().
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static void assertShipped(String url) throws Exception {
        String asset = "file:///android_asset/";
        assertTrue(url, url.startsWith(asset));
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(Uri.decode(url.substring(asset.length())))) {
            assertTrue(in.read() >= 0);
        }
    }

    private static MainActivity settings() {
        // go_page 3 makes MainActivity open on the screen whose rows these tests click.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("go_page", 3);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void settingsOpenThePrivacyPolicyAndTheUserAgreement() throws Exception {
        MainActivity main = settings();
        WebViewActivity policy = open(main, R.id.layout_privacypolicy);
        String policyUrl = Shadows.shadowOf(policy.webView).getLastLoadedUrl();
        assertShipped(policyUrl);

        WebViewActivity agreement = open(main, R.id.layout_useragreement);
        String agreementUrl = Shadows.shadowOf(agreement.webView).getLastLoadedUrl();
        assertShipped(agreementUrl);
        // Distinct urls show that each row loads its own page rather than both reaching the same
        // one.
        assertFalse(agreementUrl.equals(policyUrl));

        // Back with no page history leaves the page.
        agreement.findViewById(R.id.back).performClick();
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void aRowWithoutAPageClosesItAtOnce() {
        // The feedback row opens the page with an empty url.
        assertTrue(open(settings(), R.id.layout_feedback).isFinishing());
    }
}
