package vip;

import android.content.Context;

/**
 * The header source MyApp gives the RequestManager. The server client adds its own headers (app
 * and user token, user id, channel, version: see BaseApiClient.HeaderInterceptor), so there is
 * nothing more to add.
 */
public class VipHeaderProvider {
    public final Context context;

    public VipHeaderProvider(Context context) {
        this.context = context;
    }
}
