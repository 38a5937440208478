/*
 * Each test sets up an account state on the test server and runs DiscountManager.fetchConfig on a
 * bare FragmentActivity. It then waits for the first dialog and checks its type, its text and the
 * activity its button opens. The cases run from no popup on a first start, through login, phone
 * binding, buying VIP, VIP renewal and a campaign, to an update offer that comes before all of
 * them.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import appserver.Offers;
import appserver.VipShop;

import com.lordavia.camerarange.R;
import com.lordavia.commonui.account.act.LoginActivity;
import com.lordavia.commonui.account.act.PhoneBindActivity;
import com.lordavia.commonui.vip.act.BeComeVipActivity;

import market.MarketLauncher;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;

import preference.PreferenceHelper;
import promo.DiscountManager;
import testing.Accounts;
import testing.FreshProcess;
import testing.ServerRule;
import testing.Waits;

/**
 * The popups at the start of the main screen, as a build without ads starts them
 * (DiscountManager.fetchConfig, MainFragment): on a later start of a Huawei build, with the
 * server's offer ended, so that only the popup under test competes for the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupPopupsTest {
    /**
     * The server lives for the whole class, so tests that change its modules put them back in a
     * finally block for the tests that follow.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();
    @Rule
    public FreshProcess fresh = new FreshProcess();

    private FragmentActivity host;

    /**
     * Clearing KEY_IS_FIRST_START_APP is what lets popups show at all; theFirstStartShowsNone sets
     * it back to true and gets none.
     */
    @Before
    public void laterStartOfAHuaweiBuild() {
        MarketLauncher.init("huawei");
        server.server.module(Offers.class).endOffer();
        PreferenceHelper.getInstance().putBoolean("KEY_IS_FIRST_START_APP", false);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Uses a fresh throwaway container, waits until any dialog has been created and returns the
     * most recent one.
     */
    private Dialog start() {
        DiscountManager.getInstance().fetchConfig(host, new LinearLayout(host));
        Waits.until(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    /**
     * Returns the class of the next activity started after the tap; Robolectric takes that
     * activity off its started queue.
     */
    private String tapTo(Dialog popup, int button) {
        popup.findViewById(button).performClick();
        return Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theFirstStartShowsNone() {
        PreferenceHelper.getInstance().putBoolean("KEY_IS_FIRST_START_APP", true);
        DiscountManager.getInstance().fetchConfig(host, new LinearLayout(host));
        // Waiting for fetchConfig to clear the first-start flag means its first-start path has run
        // before the check that no dialog came up.
        Waits.until(() -> !PreferenceHelper.getInstance().getBoolean("KEY_IS_FIRST_START_APP", true));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedConfigurationStillShowsThePopups() {
        Offers offers = server.server.module(Offers.class);
        offers.configDown(true);
        try {
            assertTrue(start() instanceof LoginTipDialog);
        } finally {
            offers.configDown(false);
        }
    }

    @Test
    public void aVisitorIsAskedToLogInOnceADay() {
        Dialog popup = start();
        assertTrue(popup instanceof LoginTipDialog);
        assertEquals(LoginActivity.class.getName(), tapTo(popup, R.id.login));

        // A second run on the same day leaves the first popup as the latest dialog, so the login
        // tip is not shown again.
        DiscountManager.getInstance().fetchConfig(host, new LinearLayout(host));
        assertSame(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aUserWithoutAPhoneIsAskedToBindOne() {
        // An email account has no phone number, which picks the bind-phone popup over the VIP
        // offer.
        Accounts.registerEmail(server, "ann@example.com", "secret");

        Dialog popup = start();
        assertTrue(popup instanceof BindPhoneDialog);
        assertEquals(PhoneBindActivity.class.getName(), tapTo(popup, R.id.go_bind));
    }

    @Test
    public void aUserWhoIsNotVipIsOfferedIt() {
        Accounts.registerPhone(server, "13500000001", "secret");
        Dialog popup = start();
        assertTrue(popup instanceof BuyVipTipDialog);
        assertEquals(BeComeVipActivity.class.getName(), tapTo(popup, R.id.get_it_now));
    }

    @Test
    public void aVipThatEndsWithinAWeekIsReminded() {
        Accounts.registerPhone(server, "13500000002", "secret");
        // The extra hour keeps the time left above three whole days while the test runs, so the
        // text says 3 days.
        server.server.module(VipShop.class).grantVip(server.server.accounts().findByPhone("13500000002"),
                LocalDateTime.now().plusDays(3).plusHours(1).withNano(0).toString(), 0, 2);
        Dialog popup = start();
        assertTrue(popup instanceof VipExpireDialog);
        assertEquals("VIP 3 days left. Renew now to keep your benefits.", text(popup, R.id.vip_expire_at));
        assertEquals(BeComeVipActivity.class.getName(), tapTo(popup, R.id.buy_now));
    }

    @Test
    public void aCampaignTakesThePlaceOfTheOthers() {
        Accounts.registerPhone(server, "13500000003", "secret");
        server.server.module(Offers.class).startCampaign(server.server.accounts().findByPhone("13500000003"), "", "activity://vip");
        Dialog popup = start();
        assertTrue(popup instanceof CampaignDialog);
        assertEquals(BeComeVipActivity.class.getName(), tapTo(popup, R.id.bg));
    }

    @Test
    public void aNewerVersionIsOfferedBeforeAnyPopup() {
        Offers offers = server.server.module(Offers.class);
        // Raises the server's release to 134 / 1.3.4; the finally block sets it back to 133 /
        // 1.3.3.
        offers.release(134, "1.3.4", false);
        try {
            Dialog popup = start();
            assertEquals("New version", text(popup, R.id.common_title));
            assertEquals("Version 1.3.4 is available.", text(popup, R.id.common_message));
            assertEquals("Update now", text(popup, R.id.common_confirm));
            assertEquals("Later", text(popup, R.id.common_cancel));
            // Tapping Later dismisses the update dialog.
            popup.findViewById(R.id.common_cancel).performClick();
            assertFalse(popup.isShowing());
        } finally {
            offers.release(133, "1.3.3", false);
        }
    }
}
