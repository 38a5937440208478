package update;

import android.content.Context;

import analytics.base.ChannelConfigBase;

/**
 * Keeps the channel config the app registers at start: its key, its version id and the channel
 * name that update checks and reports go under.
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
    }
}
