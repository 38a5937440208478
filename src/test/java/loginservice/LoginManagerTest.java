/*
 * Exercises LoginActivity's login buttons. tap() opens the screen with the agreement ticked and
 * clicks a button, and sdkScreen() takes the intent the login flow started so the test can build
 * that screen itself. Each outcome shows as a toast and as LoginActivity's idle flag. install()
 * adds a package to Robolectric's package manager, which turns a not-installed outcome into the
 * installed one.
 */
package loginservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.lordavia.camerarange.R;
import com.lordavia.commonui.account.act.LoginActivity;
import com.lordavia.opensdk.ali.AliOpenSdkProcessActivity;
import com.lordavia.opensdk.qq.QQOpenSdkProcessActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import testing.FreshProcess;

/**
 * The SDK logins of the login screen, through the modes the app registers at start and the SDK
 * stand-ins: none is installed here, and one that is finds nobody to confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    @Rule
    public FreshProcess fresh = new FreshProcess();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The login screen, agreement ticked, after a tap on an SDK button. */
    private LoginActivity tap(int button) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Every tap() ticks agreeCheckBox first, since a click with the box unticked only shows
        // the up_tip toast and starts nothing, as the first test checks.
        activity.agreeCheckBox.setChecked(true);
        activity.findViewById(button).performClick();
        return activity;
    }

    /** The SDK's screen that the login service started. */
    private Intent sdkScreen(Class<?> type) {
        // Asserts the started class before returning, so a wrong screen fails here rather than
        // when the caller builds it.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void install(String packageName) {
        // A PackageInfo carrying just the package name is enough for the login flow to treat that
        // app as present in these tests.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void showsTheButtonsOfTheRegisteredModesBehindTheAgreement() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_wx).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_qq).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_zfb).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_hauwei).getVisibility());

        activity.findViewById(R.id.login_qq).performClick();
        assertEquals(app.getString(R.string.up_tip), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weChatIsNotInstalled() {
        LoginActivity activity = tap(R.id.login_wx);
        assertEquals(app.getString(R.string.no_wx), ShadowToast.getTextOfLatestToast());
        // With nothing installed the login_wx flow ends inside LoginActivity with a no_wx toast,
        // and idle is back to true.
        assertTrue(activity.idle);
    }

    @Test
    public void qqIsNotInstalledOrCancelled() {
        LoginActivity activity = tap(R.id.login_qq);
        // With its package absent, QQOpenSdkProcessActivity finishes during setup and reports
        // reg_break. Once install() adds the package, the same button gets as far as the SDK,
        // which finds nobody to confirm and reports login_cancle.
        assertTrue(Robolectric.buildActivity(QQOpenSdkProcessActivity.class, sdkScreen(QQOpenSdkProcessActivity.class)).setup().get().isFinishing());
        assertEquals(app.getString(R.string.reg_break), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.idle);

        install("com.tencent.mobileqq");
        activity.findViewById(R.id.login_qq).performClick();
        Robolectric.buildActivity(QQOpenSdkProcessActivity.class, sdkScreen(QQOpenSdkProcessActivity.class)).setup();
        assertEquals(app.getString(R.string.login_cancle), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqWithoutAnAppIdFailsWithoutAskingTheSdk() {
        LoginActivity activity = tap(R.id.login_qq);
        Intent intent = sdkScreen(QQOpenSdkProcessActivity.class);
        // Removing EXTRA_APP_ID makes the screen finish before it creates mTencent, so the screen
        // itself raises the reg_break failure.
        intent.removeExtra("EXTRA_APP_ID");
        QQOpenSdkProcessActivity screen = Robolectric.buildActivity(QQOpenSdkProcessActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
        assertNull(screen.mTencent);
        assertEquals(app.getString(R.string.reg_break), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.idle);
    }

    @Test
    public void alipayIsNotInstalledOrCancelled() {
        LoginActivity activity = tap(R.id.login_zfb);
        // AliOpenSdkProcessActivity reports alipay_no when the package is absent and reg_break
        // once install() adds it. LoginActivity is left idle in both cases.
        assertTrue(Robolectric.buildActivity(AliOpenSdkProcessActivity.class, sdkScreen(AliOpenSdkProcessActivity.class)).setup().get().isFinishing());
        assertEquals(app.getString(R.string.alipay_no), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.idle);

        install("com.eg.android.AlipayGphone");
        activity.findViewById(R.id.login_zfb).performClick();
        Robolectric.buildActivity(AliOpenSdkProcessActivity.class, sdkScreen(AliOpenSdkProcessActivity.class)).setup();
        assertEquals(app.getString(R.string.reg_break), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.idle);
    }
}
