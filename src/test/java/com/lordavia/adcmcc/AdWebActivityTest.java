/*
 * Robolectric tests for the ad web screen. One test builds it with a "url" extra and checks three
 * things: the page the web view loaded, the fixed title, and how back and close act on the web
 * view's history. The other builds it with no extra and expects it to finish at once. Each test
 * gets its activity from setup(), so create, start and resume have all run before the first
 * assertion.
 */
package com.lordavia.adcmcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdWebActivityTest {

    @Test
    public void opensTheAdPageGivenAsExtra() {
        // The address travels only as the "url" extra. The first assertion checks that the web
        // view loaded exactly that string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdWebActivity.class)
                .putExtra("url", "http://localhost/ad");
        AdWebActivity activity = Robolectric.buildActivity(AdWebActivity.class, intent).setup().get();

        assertEquals("http://localhost/ad", Shadows.shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("移动广告", ((TextView) activity.findViewById(R$id.tv_title)).getText().toString());
        // After following a link on the page, back returns to the ad page; with no history left
        // it does nothing more; close leaves.
        ShadowWebView web = Shadows.shadowOf(activity.webView);
        // Two entries give the shadow web view a history with one step back, from the offer page
        // to the ad page.
        web.pushEntryToHistory("http://localhost/ad");
        web.pushEntryToHistory("http://localhost/ad/offer");
        activity.findViewById(R$id.back).performClick();
        // The first back moves the web view back one step, rather than closing the screen.
        assertEquals(1, web.getGoBackInvocations());
        activity.findViewById(R$id.back).performClick();
        // The count stays at 1 and the screen stays open: with no history left, a second back
        // neither goes further back nor finishes the activity.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R$id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Built with no intent extras at all, the screen has no address to load and ends itself during
     * setup.
     */
    @Test
    public void finishesWithoutAnUrl() {
        AdWebActivity activity = Robolectric.buildActivity(AdWebActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
