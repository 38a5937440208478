/*
 * Opens PhotoDetailActivity with a PictureInfo passed in a bundle and checks its share button. A
 * picture whose file exists goes out in a chooser whose inner send intent carries a FileProvider
 * Uri with read permission. A record with an empty path gets a toast and no chooser. A class-wide
 * server rule grants the sharing points once the chooser returns, and the @After hook signs out
 * the account the share test registers.
 */
package com.lordavia.camerarange;

import com.lordavia.commonapi.NetworkManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.common.MyApp;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import core.ScoreManager;
import testing.Accounts;
import testing.ServerRule;
import testing.Waits;

/**
 * The detail of one saved picture: share.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailActivityTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Before
    public void startPicasso() {
        // Picasso is started through its provider before each test, as the platform would start
        // it.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void signOut() {
        NetworkManager.getUserManager().logout();
    }

    /** A measurement photo saved where the cameras save them, and its record. */
    private static PictureInfo savedPicture() throws Exception {
        // The app's external Pictures folder with a Camerarange subfolder; the expected content
        // Uri maps this path under the provider's external_files root.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Camerarange");
        dir.mkdirs();
        File file = new File(dir, "IMG_1.jpg");
        // A few bytes, so that the file exists on disk for the share.
        Files.write(file.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        PictureInfo info = new PictureInfo(null, file.getPath(), "1.50", "2024-01-01 10:00:00", "distance");
        MyApp.getDaoSession().getPictureInfoDao().insert(info);
        return info;
    }

    /** Opened as the history list opens it. */
    private static PhotoDetailActivity open(PictureInfo info) {
        Bundle bundle = new Bundle();
        // The picture record and its list position go in as the extras the screen reads.
        bundle.putSerializable("photoBean", info);
        bundle.putInt("position_detail", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();
    }

    @Test
    public void shareSendsThePictureThroughTheFileProviderAndEarnsTheSharingPoints() throws Exception {
        Accounts.registerPhone(server, "13800000001", "secret123");
        PhotoDetailActivity detail = open(savedPicture());

        detail.findViewById(R.id.detail_share).performClick();

        ShadowActivity.IntentForResult chooser = shadowOf(detail).getNextStartedActivityForResult();
        // 11 is the request code the share's result comes back on.
        assertEquals(11, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The read grant lets the app that receives the share open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.lordavia.mi.distancemeter.fileprovider/external_files/Pictures/Camerarange/IMG_1.jpg",
                picture.toString());

        // back from the share: the server grants the RULE_SHARING points
        shadowOf(detail).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // The points come after the server answers, so the test waits for the toast; the new
        // account goes from 0 to 20.
        Waits.until(() -> "+20 points".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, ScoreManager.getInstance().getScore());
    }

    @Test
    public void aPictureWithoutItsFileIsNotShared() {
        // An empty path leaves no file to share.
        PictureInfo info = new PictureInfo(null, "", "1.50", "2024-01-01 10:00:00", "distance");
        MyApp.getDaoSession().getPictureInfoDao().insert(info);
        PhotoDetailActivity detail = open(info);

        detail.findViewById(R.id.detail_share).performClick();

        assertEquals(detail.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        // No chooser was started.
        assertNull(shadowOf(detail).getNextStartedActivityForResult());
    }
}
