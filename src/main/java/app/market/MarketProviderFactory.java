/*
 * Picks a MarketProvider by device type and caches it in the static instance. The registry maps
 * integer device types to provider classes. getProvider looks up the type and creates the class by
 * reflection. It falls back to DefaultMarketProvider when the type is not registered or creating
 * the instance throws.
 */
package app.market;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class MarketProviderFactory {

    public static MarketProvider instance;

    public static final Map providerClasses = new HashMap<>();

    // 注册 Provider 类
    static {
        providerClasses.put(3, PrimaryMarketProvider.class);
        providerClasses.put(1, SecondaryMarketProvider.class);
        providerClasses.put(2, TertiaryMarketProvider.class);
        providerClasses.put(0, DefaultMarketProvider.class);
        providerClasses.put(4, DefaultMarketProvider.class);
        providerClasses.put(7, MarketProviderBase.class);
    }

    public static synchronized MarketProvider getProvider(Context context) {
        // Synchronized lazy cache: the first call decides the provider, and later calls return it
        // whatever context they pass.
        if (instance != null) {
            return instance;
        }
        new StringBuilder().append("deviceType: ").append(DeviceTypeUtils.getDeviceType(context));
        Class klass = (Class) providerClasses.get(DeviceTypeUtils.getDeviceType(context));
        MarketProvider provider;
        if (klass == null) {
            instance = new DefaultMarketProvider();
            return instance;
        }
        try {
            provider = (MarketProvider) klass.newInstance();
            instance = provider;
            return provider;
        } catch (Throwable e) {
            instance = new DefaultMarketProvider();
            return instance;
        }
    }
}
