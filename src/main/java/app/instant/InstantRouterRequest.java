/*
 * Turns the inherited query and params into one URL and sends or preloads it through
 * InstantRouter. buildParams parses the query into a map and merges extras into the JSON stored
 * under the f key of params. It then lays params over the query values and fills in a scheme and
 * host when they are absent.
 */
package app.instant;

import android.content.Context;
import android.text.TextUtils;

import app.router.InstantRouter;
import app.url.UrlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class InstantRouterRequest extends InstantRequest {

    public InstantRouterRequest(InstantConfig instantConfig) {
        super(instantConfig);
    }

    public final Map buildParams() {
        Map realParams = new HashMap();
        if (!TextUtils.isEmpty(query)) {
            realParams.putAll(UrlUtils.parseQuery(query));
        }

        //合并f参数
        if (extras != null && extras.size() > 0 && params.containsKey("f")) {
            String from = (String) params.get("f");
            try {
                JSONObject json = new JSONObject(from);
                for (String key : (Set<String>) extras.keySet()) {
                    json.put(key, extras.get(key));
                }
                // The merged JSON is written back into the shared params field, so the params
                // later passed to InstantRouter carry it too. A missing or non-JSON f value
                // throws, the exception is ignored, and f stays as it was.
                params.put("f", json.toString());
            } catch (Exception e) {

            }
        }

        // Added after the query values, so params win on duplicate keys: query a=1 with params
        // {a=2} gives a=2.
        realParams.putAll(params);

        if (!realParams.containsKey("scheme")) {
            realParams.put("scheme", "oaps");
        }
        if (!realParams.containsKey("host")) {
            realParams.put("host", "instant");
        }
        return realParams;
    }

    @Override
    public void request(Context context) {
        Map realParas = buildParams();
        String url = UrlUtils.buildUrl(realParas);
        InstantRouter.request(context, url, params, listener, extras, tag, timeout);
    }


    @Override
    public void preload(Context context) {
        Map realParas = buildParams();
        String url = UrlUtils.buildUrl(realParas);
        InstantRouter.preload(context.getApplicationContext(), url, params, listener, extras, tag, timeout);
    }

}
