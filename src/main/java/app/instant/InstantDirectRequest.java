/*
 * Sends or preloads an instant request by handing the inherited query, params, listener, extras,
 * tag and timeout to InstantRouter unchanged.
 */
package app.instant;

import android.content.Context;

import app.router.InstantRouter;

public class InstantDirectRequest extends InstantRequest {
    public InstantDirectRequest(InstantConfig instantConfig) {
        super(instantConfig);
    }

    @Override
    public void request(Context context) {
        InstantRouter.request(context, query, params, listener, extras, tag, timeout);
    }

    @Override
    public void preload(Context context) {
        // Preload passes the application context, not the caller's context.
        InstantRouter.preload(context.getApplicationContext(), query, params, listener, extras, tag, timeout);
    }
}
