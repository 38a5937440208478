package update;

import android.content.Context;

import analytics.base.AnalyticsProxy;
import analytics.base.BaseAnalytics;
import analytics.base.ChannelConfigBase;
import analytics.base.IdentifiedChannelConfig;

/**
 * Keeps the channel config the app registers at start (its key, its version id and the channel
 * name) and hands it to the analytics delegate, which names its channel and version from it.
 */
public class UpdateManager {
    public static UpdateManager instance;
    public Context context;
    public ChannelConfigBase config;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void register(Context context, ChannelConfigBase config) {
        this.context = context.getApplicationContext();
        this.config = config;
        applyTo(AnalyticsProxy.delegate);
    }

    /**
     * Gives the registered config to an analytics delegate that has none yet.
     */
    public void applyTo(Object analytics) {
        if (config == null || !(analytics instanceof BaseAnalytics)) return;
        BaseAnalytics base = (BaseAnalytics) analytics;
        if (base.config == null) {
            base.setConfig(config);
            if (config instanceof IdentifiedChannelConfig) {
                base.setVersion(((IdentifiedChannelConfig) config).id);
            }
        }
    }

    public ChannelConfigBase getConfig() {
        return config;
    }
}
