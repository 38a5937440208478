package sdkinit;

import android.app.Application;

import analytics.base.AnalyticsProxy;
import analytics.base.IdentifiedChannelConfig;
import analytics.umeng.UmengAnalytics;

/**
 * Starts the outside SDKs that wait for the user's consent. The splash calls it once consent is
 * given: the analytics SDK, which MyApp only pre-initialises before that, is initialised here.
 */
public class SdkInitializer {
    public static SdkInitializer instance;

    public static synchronized SdkInitializer getInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }
        return instance;
    }

    public void init(Application application) {
        if (AnalyticsProxy.delegate instanceof UmengAnalytics) {
            UmengAnalytics analytics = (UmengAnalytics) AnalyticsProxy.delegate;
            // The app key is the analytics channel config's key.
            String key = analytics.config instanceof IdentifiedChannelConfig ? ((IdentifiedChannelConfig) analytics.config).key : "";
            analytics.init(application, analytics.getConfigName(), key);
        }
    }
}
