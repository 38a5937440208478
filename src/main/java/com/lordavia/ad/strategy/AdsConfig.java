package com.lordavia.ad.strategy;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The ad configuration: a strategy for each key, read from JSON of the form
 * {"platform": name, "strategies": {key: {"type": .., "show": .., "platform": ..}}}. A strategy
 * without its own platform uses the top-level one; without "show" it is not shown.
 */
public class AdsConfig {
    private final String platform;
    private final Map<String, AdStrategy> strategies = new HashMap<>();

    public AdsConfig(String platform) {
        this.platform = platform;
    }

    public static AdsConfig parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        AdsConfig config = new AdsConfig(root.optString("platform", ""));
        JSONObject list = root.optJSONObject("strategies");
        if (list != null) {
            Iterator<String> keys = list.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject item = list.getJSONObject(key);
                config.strategies.put(key, new AdStrategy(key, item.optString("type", AdStrategy.TYPE_BANNER),
                        item.optString("platform", config.platform), item.optBoolean("show", false)));
            }
        }
        return config;
    }

    /**
     * Null when the configuration has no strategy for the key.
     */
    public AdStrategy getStrategy(String key) {
        return strategies.get(key);
    }

    public String getPlatform() {
        return platform;
    }
}
