/*
 * Shared state for concrete trackers: the channel config, a log switch, and an app version that
 * UmengAnalytics adds to its once-per-version preference keys.
 */
package analytics.base;

public abstract class BaseAnalytics implements Analytics {
    public boolean logEnabled = false;

    public ChannelConfigBase config;

    public int version;
    public int getVersion(){
        return version;
    }


    /**
     * Needs setConfig first; the config rebuilds the name on every call.
     */
    public final String getConfigName(){
        return config.getName();
    }

    public void setConfig(ChannelConfigBase config) {
        this.config = config;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }
}
