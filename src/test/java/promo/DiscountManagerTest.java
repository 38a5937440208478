/*
 * Runs DiscountManager.showDiscountIfNeeded against the ServerRule's offer and follows the popup
 * it adds under the tag DISCOUNT. That covers the popup's texts and countdown, the VIP page or
 * LoginActivity that its background click starts, and the offer's reload after a login. ask()
 * records each callback in answers, popup() waits for the fragment's view, and cached() reads the
 * offer that DiscountManager keeps on disk. ShadowLooper moves looper time on to run countdowns
 * out, while Waits.until waits on server replies.
 */
package promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lordavia.camerarange.R;
import com.lordavia.commonapi.entiy.Discount;
import com.lordavia.commonapi.util.StorageUtils;
import com.lordavia.commonui.account.act.LoginActivity;
import com.lordavia.commonui.view.DiscountsDialog;
import com.lordavia.commonui.vip.act.BeComeVipActivity;

import common.DiscountStats;
import market.MarketLauncher;
import util.BroadcastRegistry;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testing.Accounts;
import testing.FreshProcess;
import testing.ServerRule;
import testing.Waits;

/**
 * The discount popup as the screens ask for it (after a rewarded ad, on leaving the VIP page, ...),
 * from the stand-in server's offer. The app offers discounts outside Google Play only, so these
 * tests run as a Huawei build.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountManagerTest {
    @ClassRule
    public static ServerRule server = new ServerRule();
    @Rule
    public FreshProcess fresh = new FreshProcess();

    private FragmentActivity host;
    /**
     * Holds callback results in call order, so a test can tell a single show from a skip or from
     * no answer at all.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void huaweiBuild() {
        // The market is set before the host is built and before any ask; an ask under "google" is
        // answered with skip and adds no popup.
        MarketLauncher.init("huawei");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void ask(String popId) {
        DiscountManager.getInstance().showDiscountIfNeeded(host, popId, new DiscountManager.DiscountCallback() {
            @Override
            public void onShow() {
                answers.add("show");
            }

            @Override
            public void onSkip() {
                answers.add("skip");
            }
        });
    }

    private View popup() {
        // Waits for the view as well as the fragment, since a fragment found by its tag may not
        // have created its view yet.
        Waits.until(() -> host.getSupportFragmentManager().findFragmentByTag("DISCOUNT") != null
                && host.getSupportFragmentManager().findFragmentByTag("DISCOUNT").getView() != null);
        return host.getSupportFragmentManager().findFragmentByTag("DISCOUNT").getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServersDiscountThatLeadsToItsPriceOnTheVipPage() {
        Accounts.registerPhone(server, "13600000001", "secret");
        ask("ENTRY_AD_REWARD");
        View popup = popup();
        assertEquals(List.of("show"), answers);
        assertEquals("Flash sale", text(popup, R.id.tv_title));
        assertEquals("¥300.00", text(popup, R.id.tv_original));
        assertEquals("¥68.00", text(popup, R.id.tv_discount));
        assertEquals("All measuring tools", text(popup, R.id.tv_equity1));
        // The offer runs about 30 minutes, so a few seconds after the popup opens the countdown
        // reads 00:29:xx.
        assertTrue(text(popup, R.id.count_down).startsWith("Offer ends in 00:29:"));

        popup.findViewById(R.id.bg).performClick();
        Intent vip = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(BeComeVipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("ENTRY_AD_REWARD", vip.getStringExtra("EXTRA_TIMING"));

        // The VIP page offers the discount's price, selected, and goes straight on to paying.
        BeComeVipActivity page = Robolectric.buildActivity(BeComeVipActivity.class, vip).setup().get();
        // The test only builds the page, so the dialog it waits for is the payment dialog the page
        // opens itself once the discount price is in place.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("12 months - flash sale", text(page.getWindow().getDecorView(), R.id.tv_now_price_name));
        assertEquals("68.0", text(page.getWindow().getDecorView(), R.id.now_price));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_countdown).getVisibility());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.pay_huawei_tv).getVisibility());

        // When the offer runs out, the page withdraws its price.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        // Thirty minutes of looper time runs the offer out, after which the price list holds four
        // entries.
        assertEquals(View.GONE, page.findViewById(R.id.ll_countdown).getVisibility());
        assertEquals(4, ((RecyclerView) page.findViewById(R.id.price_rl)).getAdapter().getItemCount());
    }

    @Test
    public void aVisitorIsOfferedItFromTheSecondLaunchAndTakesItByLoggingIn() {
        // With no user logged in, the first bindActivity and ask pair only writes the offer to the
        // cache and adds no popup; the second pair shows it.
        DiscountStats.getInstance().bindActivity(host);
        ask("ENTRY_AD_REWARD");
        Waits.until(() -> cached() != null);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("DISCOUNT"));

        DiscountStats.getInstance().bindActivity(host);
        ask("ENTRY_AD_REWARD");
        View popup = popup();
        assertTrue(text(popup, R.id.count_down).startsWith("Offer ends in 00:29:"));

        // The popup stays while the visitor logs in, then takes the offer under the new user.
        popup.findViewById(R.id.bg).performClick();
        Intent login = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // LoginActivity gets EXTRA_DISCOUNT true, and the cached offer keeps expireDate 0 until a
        // user exists. After registering, the reload sets a future expireDate and the same popup
        // is still added.
        assertTrue(login.getBooleanExtra("EXTRA_DISCOUNT", false));
        assertEquals(0, cached().getExpireDate());
        Accounts.registerPhone(server, "13600000003", "secret");
        Waits.until(() -> cached().getExpireDate() > System.currentTimeMillis());
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("DISCOUNT").isAdded());
    }

    @Test
    public void anImageOnlyOfferTakenByLoggingInCountsDownAndCloses() {
        // Builds a Discount from JSON with empty imgUrl and openUrl and a total_time of 1800
        // seconds. The test then shows it through DiscountsDialog directly, under the DISCOUNT tag
        // that popup() looks up.
        Discount imageOnly = new Gson().fromJson("{\"id\":\"flash12\",\"hasDiscounts\":true,"
                + "\"event\":{\"event_version\":1,\"imgUrl\":\"\",\"openUrl\":\"\",\"total_time\":1800,\"interval\":3600}}", Discount.class);
        new DiscountsDialog(host, imageOnly, 0, "ENTRY_AD_REWARD").show(host.getSupportFragmentManager(), "DISCOUNT");
        popup().findViewById(R.id.bg).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // The offer reloaded for the new user runs its clock, and the popup closes when it ends.
        Accounts.registerPhone(server, "13600000004", "secret");
        Waits.until(() -> cached() != null && cached().getExpireDate() > System.currentTimeMillis());
        // After one minute the popup is still added. Thirty more minutes pass the 1800-second
        // total_time, and the popup is removed.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("DISCOUNT").isAdded());
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("DISCOUNT"));
    }

    @Test
    public void aPopupClosedWhileItsOfferReloadsStaysClosed() {
        DiscountStats.getInstance().bindActivity(host);
        ask("ENTRY_AD_REWARD");
        Waits.until(() -> cached() != null);
        DiscountStats.getInstance().bindActivity(host);
        ask("ENTRY_AD_REWARD");
        View popup = popup();
        popup.findViewById(R.id.bg).performClick();
        // The visitor logs in and closes the popup at once, while it reloads the offer.
        BroadcastRegistry.register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver clicks next_time as soon as a user-change broadcast of type 1
                // arrives, so the popup closes while its offer is being reloaded.
                if (intent.getIntExtra(BroadcastRegistry.EXTRA_USER_CHANGE_TYPE, -1) == 1) {
                    popup.findViewById(R.id.next_time).performClick();
                }
            }
        });
        Accounts.registerPhone(server, "13600000005", "secret");
        Waits.until(() -> host.getSupportFragmentManager().findFragmentByTag("DISCOUNT") == null);

        // The reload's answer is back within a second; the closed popup starts no clock on it.
        long answered = System.currentTimeMillis() + 1000;
        // Waiting one real second lets the reload's reply arrive, and a minute of looper time
        // would then run any clock it had started; the popup must still be absent.
        Waits.until(() -> System.currentTimeMillis() > answered);
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("DISCOUNT"));
    }

    @Test
    public void asksAtMostOnceInFourHoursAndNeverOnGooglePlay() {
        Accounts.registerPhone(server, "13600000002", "secret");
        ask("ENTRY_AD_REWARD");
        // Right after this popup is closed, an ENTRY_EXIT_VIP ask is answered with skip, so a
        // second popup is not offered straight after one was shown.
        popup().findViewById(R.id.next_time).performClick();
        Waits.until(() -> host.getSupportFragmentManager().findFragmentByTag("DISCOUNT") == null);

        answers.clear();
        ask("ENTRY_EXIT_VIP");
        assertEquals(List.of("skip"), answers);

        MarketLauncher.init("google");
        answers.clear();
        ask("ENTRY_EXIT_VIP");
        assertEquals(List.of("skip"), answers);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("DISCOUNT"));
    }

    @Test
    public void aDiscountWithoutAnEventIsShownForItsTime() {
        Accounts.registerPhone(server, "13600000006", "secret");
        Discount discount = new Discount();
        // A Discount with no event, written to the cache path before ask, is shown from there.
        // 90_000 ms is 1 min 30 s, so the countdown reads 00:01:xx.
        discount.setExpireDate(System.currentTimeMillis() + 90_000);
        discount.setLastGetTime(System.currentTimeMillis());
        StorageUtils.writeObject(discount, DiscountManager.getDiscountCachePath());

        ask("ENTRY_AD_REWARD");
        assertTrue(text(popup(), R.id.count_down).startsWith("Offer ends in 00:01:"));
        assertEquals(List.of("show"), answers);
    }

    private static Discount cached() {
        // Tests poll this for null or for an expireDate, so it reads the cache file on every call.
        return (Discount) StorageUtils.readObject(DiscountManager.getDiscountCachePath());
    }
}
