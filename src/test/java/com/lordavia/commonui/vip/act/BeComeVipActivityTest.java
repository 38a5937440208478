/*
 * Exercises the VIP purchase page against the server: prices and selection, closing, the checks
 * made before buying, the order and pay flow through the Huawei pay screen, and cancelling a
 * subscription. The helpers build state in order. open waits until the buy button is enabled,
 * which marks the prices as loaded. buy registers a user, opens the page, ticks the agreement and
 * taps buy to show the channel chooser, and payScreen then picks Huawei and returns the intent the
 * app started. The subscription tests grant VIP on the server before opening the page, so the page
 * shows its cancel button.
 */
package com.lordavia.commonui.vip.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appserver.AppServer;
import appserver.VipShop;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.lordavia.camerarange.R;
import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonui.account.act.LoginActivity;
import com.lordavia.opensdk.huawei.pay.HuaweiPayProcessActivity;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testing.Accounts;
import testing.FreshProcess;
import testing.ServerRule;
import testing.Waits;

@RunWith(RobolectricTestRunner.class)
public class BeComeVipActivityTest {
    @ClassRule
    public static ServerRule server = new ServerRule();
    @Rule
    public FreshProcess fresh = new FreshProcess();

    /**
     * Resolves strings for comparison, and its shadow records the activities started with the
     * application context, which payScreen and the Huawei cancel test read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The VIP page once the server's prices are shown. */
    private BeComeVipActivity open() {
        BeComeVipActivity activity = Robolectric.buildActivity(BeComeVipActivity.class).setup().get();
        // The buy button becoming enabled is the signal that the server's prices have arrived;
        // tiles and prices are read only after it.
        Waits.until(() -> activity.findViewById(R.id.buy).isEnabled());
        return activity;
    }

    /**
     * Lays out the price list in a 2000 by 1000 box, large enough for all four tiles to get child
     * views, then copies the children in display order.
     */
    private static List<View> tiles(BeComeVipActivity activity) {
        RecyclerView list = activity.findViewById(R.id.price_rl);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 1000);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            tiles.add(list.getChildAt(i));
        }
        return tiles;
    }

    private static String text(Object parent, int id) {
        // Takes a View or an Activity, since both have findViewById but share no type; any other
        // object fails the cast to Activity.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void listsTheServersPricesAndSelectsOne() {
        BeComeVipActivity activity = open();

        // The server's products, most preferential first; the flash sale is only for its discount.
        List<String> names = new ArrayList<>();
        for (View tile : tiles(activity)) {
            names.add(text(tile, R.id.vip_time_tv));
        }
        assertEquals(List.of("12 months", "Lifetime", "Monthly subscription", "1 month"), names);
        assertEquals("12 months", text(activity, R.id.tv_now_price_name));
        assertEquals("98.0", text(activity, R.id.now_price));

        // Index 3 is the 1 month tile from the list checked above.
        View oneMonth = tiles(activity).get(3);
        oneMonth.performClick();
        // The tiles are fetched again after the click, since rebinding may replace the child
        // views, and the earlier selection must now be cleared.
        assertTrue(tiles(activity).get(3).isSelected());
        assertFalse(tiles(activity).get(0).isSelected());
        assertEquals("1 month", text(activity, R.id.tv_now_price_name));
        assertEquals("18.0", text(activity, R.id.now_price));
        // The tiles hold views of the same id; the details are the row of the selected name.
        assertEquals("Was 25.00", text(activity.findViewById(R.id.tv_now_price_name).getParent(), R.id.origin_price));
    }

    @Test
    public void onTheDefaultChannelTheCloseButtonAndBackCloseThePage() {
        // Each check builds its own page, because a finishing activity cannot be used for the
        // second one.
        BeComeVipActivity closed = open();
        closed.findViewById(R.id.close_iv).performClick();
        assertTrue(closed.isFinishing());

        BeComeVipActivity backed = open();
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
    }

    @Test
    public void buyingLoggedOutAsksToLogInFirst() {
        BeComeVipActivity activity = open();
        activity.findViewById(R.id.buy).performClick();

        // The prompt is a custom dialog, so it is read through ShadowDialog and found by its own
        // message and button ids.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.please_login_first), ((TextView) prompt.findViewById(R.id.common_message)).getText().toString());
        // The cancel button of this prompt is the one that leads to the login screen.
        prompt.findViewById(R.id.common_cancel).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyingUntickedAsksToTickTheAgreement() {
        Accounts.registerPhone(server, "13900000001", "secret");
        BeComeVipActivity activity = open();
        activity.findViewById(R.id.buy).performClick();

        // vip_agree_tip is formatted with the agreement title and an empty second argument; no
        // dialog appears because this check stops the purchase before the chooser.
        assertEquals(app.getString(R.string.vip_agree_tip, app.getString(R.string.vip_agreement_title_tip), ""), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Logged in, agreement ticked, buy tapped: the pay channel chooser. */
    private BeComeVipActivity buy(String phone) {
        // A new phone for each caller keeps every test's user apart on the shared server.
        Accounts.registerPhone(server, phone, "secret");
        BeComeVipActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.check_agree)).setChecked(true);
        activity.findViewById(R.id.buy).performClick();
        return activity;
    }

    /** Huawei chosen: the pay screen the app starts for the server's order. */
    private Intent payScreen() {
        // Expects the channel chooser to be the latest dialog, so this must directly follow buy.
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_huawei_tv).performClick();
        // The app creates the order on the server first, so the pay screen starts only after the
        // reply; peek leaves the intent in place for the get that follows.
        Waits.until(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void buyingCreatesTheOrderAndEndsUnpaidOnTheFailedScreen() {
        BeComeVipActivity activity = buy("13900000002");

        // The chooser offers the registered pay mode only.
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, chooser.findViewById(R.id.pay_weixin_tv).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.pay_zhifu_tv).getVisibility());

        // The server's order goes to the Huawei pay screen with the selected product.
        Intent pay = payScreen();
        assertEquals(HuaweiPayProcessActivity.class.getName(), pay.getComponent().getClassName());
        // The product is the preselected 12 months tile, since no other tile was tapped.
        assertEquals("vip_12_months", pay.getStringExtra("EXTRA_PRODUCT_ID"));
        assertTrue(pay.getStringExtra("EXTRA_OUT_TRADE_NO").startsWith("T"));
        // Run with that intent, the pay screen finishes at once because HMS Core is unavailable,
        // as the failed screen's text below shows.
        assertTrue(Robolectric.buildActivity(HuaweiPayProcessActivity.class, pay).setup().get().isFinishing());

        // The VIP page itself starts the failed screen and finishes at the same time.
        Intent failed = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyVipFailedActivity.class.getName(), failed.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        BuyVipFailedActivity screen = Robolectric.buildActivity(BuyVipFailedActivity.class, failed).setup().get();
        assertEquals("Payment failed. HMS Core is not available", text(screen, R.id.tv_buy_detail));
        assertFalse(NetworkManager.getUserManager().isVip());
    }

    @Test
    public void anOrderTheServerCannotBeReachedForEndsOnTheFailedScreen() throws Exception {
        BeComeVipActivity activity = buy("13900000007");
        // Stopping the server makes the order request fail; the finally block listens again on the
        // default port so the class's later tests still reach it.
        server.server.stop();
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.pay_huawei_tv).performClick();
            Waits.until(activity::isFinishing);
        } finally {
            server.server.listen(AppServer.DEFAULT_PORT);
        }
        // The order error text is both shown as a toast and passed to the failed screen as its
        // result extra.
        assertEquals(app.getString(R.string.order_error), ShadowToast.getTextOfLatestToast());
        Intent failed = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyVipFailedActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals(app.getString(R.string.order_error), failed.getStringExtra("EXTRA_PAYRESULT"));
    }

    /** The VIP page of a subscriber paid through payMethod, once it offers to cancel. */
    private View cancelButton(String phone, int payMethod) {
        Accounts.registerPhone(server, phone, "secret");
        server.server.module(VipShop.class).grantVip(server.server.accounts().findByPhone(phone), "2030-01-01T00:00:00", 1, payMethod);
        View cancel = open().findViewById(R.id.cancel_subscribe_tv);
        Waits.until(() -> cancel.getVisibility() == View.VISIBLE);
        return cancel;
    }

    /** Taps cancel and confirms twice (the second question's "OK" is its negative button). */
    private static void cancel(View button) {
        button.performClick();
        // The first question is the custom confirm dialog; the second is an AlertDialog, fetched
        // only after the first tap because it exists only from then on.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void cancelsAnAlipaySubscription() {
        View cancel = cancelButton("13900000003", 4);
        cancel(cancel);

        // The button hides only after the server replies, so the test waits on its visibility
        // before checking the toast and the subscribe status.
        Waits.until(() -> cancel.getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.cancel_subscribe_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, NetworkManager.getUserManager().getCurrentUser().getSubscribe_status());
    }

    @Test
    public void aPurchaseTheStoreReportsIsStillUnpaidUntilTheServerVerifiesIt() {
        // Set before buy so that the store's cashier answers success with a purchase token and
        // signature; the failed result below shows that this answer alone does not make the user
        // VIP.
        IapClient.cashierAnswer = new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_SUCCESS, "{\"purchaseToken\":\"p1\"}", "sig");
        BeComeVipActivity activity = buy("13900000004");
        HuaweiPayProcessActivity pay = Robolectric.buildActivity(HuaweiPayProcessActivity.class, payScreen()).setup().get();
        // Hands RESULT_OK back for the cashier activity the pay screen started for a result, as a
        // finished store purchase would.
        Shadows.shadowOf(pay).receiveResult(Shadows.shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());

        Waits.until(activity::isFinishing);
        Intent failed = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyVipFailedActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals("Payment not received", failed.getStringExtra("EXTRA_PAYRESULT"));
        assertFalse(NetworkManager.getUserManager().isVip());
    }

    @Test
    public void aSubscriptionTheServerNoLongerHasIsReportedAsNone() {
        View cancel = cancelButton("13900000005", 4);
        // Granting again with 0 in place of 1 changes the server's record after the page already
        // shows the cancel button, so the page acts on a subscription the server no longer has.
        server.server.module(VipShop.class).grantVip(server.server.accounts().findByPhone("13900000005"), "2030-01-01T00:00:00", 0, 4);
        cancel(cancel);

        // Waits on the toast text itself, because the button stays visible and gives no other
        // signal.
        Waits.until(() -> app.getString(R.string.no_subscribe).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, cancel.getVisibility());
    }

    @Test
    public void aHuaweiSubscriptionIsCancelledOnTheStoresPageWhichIsNotHere() {
        // With pay method 2, the cancel tap starts the Huawei pay screen with EXTRA_PROCESS_METHOD
        // 2 in place of the confirm dialogs.
        cancelButton("13900000006", 2).performClick();

        Intent manage = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(2, manage.getIntExtra("EXTRA_PROCESS_METHOD", 0));
        // That screen finishes straight away, and the app then shows the toast saying the
        // subscription page could not be opened.
        assertTrue(Robolectric.buildActivity(HuaweiPayProcessActivity.class, manage).setup().get().isFinishing());
        assertEquals(app.getString(R.string.open_edit_subscribe_faild), ShadowToast.getTextOfLatestToast());
    }
}
