/*
 * Checks that the application object Robolectric creates from the manifest has set up the database
 * session, the preference helper and each shared manager before any test code runs. One test
 * touches each part and asserts on it.
 */
package com.lordavia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.db.xddistance.PictureInfoDao;
import com.lordavia.ad.AdManager;
import com.lordavia.commonapi.NetworkManager;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.PayMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analytics.base.AnalyticsProxy;
import analytics.umeng.UmengAnalytics;
import app.distancemeter.api.DistanceSdk;
import loginservice.LoginManager;
import update.UpdateManager;
import util.PrefUtil;

/**
 * The application class the manifest names starts every part the screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void onCreateStartsEveryPart() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // Robolectric builds a fresh application for each test, so the table starts empty and a
        // single insert leaves exactly one row.
        PictureInfoDao pictures = MyApp.getDaoSession().getPictureInfoDao();
        pictures.insert(new PictureInfo(null, "/p.jpg", "2.5", "2024-01-01", ""));
        assertEquals(1, pictures.loadAll().size());
        PrefUtil.putInt("factor", 40);
        // Reading the raw preferences file named by PREFS_NAME shows that PrefUtil was given the
        // app context and writes to that file.
        assertEquals(40, app.getSharedPreferences(PrefUtil.PREFS_NAME, Context.MODE_PRIVATE).getInt("factor", 0));

        assertTrue(AdManager.getInstance().getStrategy("splash").isShow());
        // The update manager keeps the very application instance as its context.
        assertSame(app, UpdateManager.getInstance().context);
        assertNotNull(NetworkManager.getUserManager());
        assertNotNull(DistanceSdk.getScoreManager());
        // The cast is needed because isModeConfigured is not reachable from the declared type that
        // getInstance returns.
        assertTrue(((PayManager) PayManager.getInstance()).isModeConfigured(PayMode.Mode.HUAWEI_PAY));
        // Each of the three login modes listed must have a registered service. The mode name is
        // the failure message.
        for (LoginMode.Mode mode : new LoginMode.Mode[]{LoginMode.Mode.WECHAT, LoginMode.Mode.QQ, LoginMode.Mode.ZHIFUBAO}) {
            assertNotNull(mode.name(), LoginManager.getInstance().getLoginService(mode));
        }
        // Analytics calls go through a static delegate, which must be the implementation class the
        // assertion names.
        assertTrue(AnalyticsProxy.delegate instanceof UmengAnalytics);
    }
}
