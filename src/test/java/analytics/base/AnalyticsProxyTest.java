/*
 * Drives the real splash screen through its consent notice and reads back what MobclickAgent
 * recorded. It shows that an event sent before consent is never reported, and that accepting the
 * notice first reports the SDK init event and then the events that follow.
 */
package analytics.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lordavia.common.act.SplashActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's analytics: events go to the Umeng delegate, which reports them only once the user
 * agreed to the consent notice.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsProxyTest {

    @Before
    public void freshStandIn() {
        // The stand-in's state is static and outlives an earlier test's app.
        UMConfigure.initialized = false;
        UMConfigure.policyGranted = false;
        MobclickAgent.events.clear();
    }

    /**
     * Turns each recorded event into its id followed by its attribute map's text, e.g.
     * "pay_result{result=success}", and iterates over a copy of the shared list.
     */
    private static List<String> reported() {
        List<String> ids = new ArrayList<>();
        for (MobclickAgent.Event event : new ArrayList<>(MobclickAgent.events)) {
            ids.add(event.id + event.attributes);
        }
        return ids;
    }

    @Test
    public void anEventReachesTheDelegateOnlyAfterConsent() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AnalyticsProxy.getInstance().onEvent("pay_result", new String[]{"result", "success"});
        // Nothing is recorded while consent is pending.
        assertTrue(reported().isEmpty());

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the consent click posted, such as the SDK start, before the second
        // event is sent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AnalyticsProxy.getInstance().onEvent("pay_result", new String[]{"result", "success"});

        List<String> reported = reported();
        assertTrue(reported.toString(), reported.contains("statistics{sdk=UM_SDK_Init}"));
        assertEquals(reported.get(reported.size() - 1), "pay_result{result=success}");
        // There is one pay_result entry only: the event sent before consent is not replayed once
        // consent is given.
        assertEquals(1, reported.stream().filter(id -> id.startsWith("pay_result")).count());
    }
}
