package testing;

import com.huawei.hms.iap.IapClient;
import com.lordavia.commonapi.UserTokenLoader;

import market.MarketLauncher;

import org.junit.rules.ExternalResource;

import preference.PreferenceHelper;
import promo.DiscountManager;
import util.BroadcastRegistry;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Robolectric starts a new application for each test but keeps the class loader, so the app's
 * process-wide singletons outlive a test: the preferences of an earlier application, the user
 * token, the store channel, a shown popup and its receivers, a test's cashier answer. This rule drops them before and after
 * each test, as a new process would: {@code @Rule public FreshProcess fresh = new FreshProcess();}
 */
public class FreshProcess extends ExternalResource {

    @Override
    protected void before() throws Exception {
        reset();
    }

    @Override
    protected void after() {
        try {
            reset();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void reset() throws Exception {
        setStatic(PreferenceHelper.class, "instance", null);
        setStatic(UserTokenLoader.class, "instance", null);
        MarketLauncher.instance = null;
        DiscountManager.instance = null;
        DiscountManager.updateDialogShowing = false;
        DiscountManager.config = null;
        IapClient.cashierAnswer = null;
        Field receivers = BroadcastRegistry.class.getDeclaredField("receivers");
        receivers.setAccessible(true);
        ((List<?>) receivers.get(null)).clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
