package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng's analytics agent (Umeng is not served): instead of sending, it records the
 * events it is given, once UMConfigure.init ran after the privacy-policy grant; earlier events are
 * dropped, as the SDK reports nothing before that.
 */
public class MobclickAgent {
    public enum PageMode {AUTO}

    public static class Event {
        public final String id;
        public final Map<String, Object> attributes;

        Event(String id, Map<String, Object> attributes) {
            this.id = id;
            this.attributes = attributes;
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static void onEventObject(Context context, String eventId, Map<String, Object> attributes) {
        if (!UMConfigure.isReporting()) {
            if (UMConfigure.logEnabled) Log.i("MobclickAgent", "dropped before init: " + eventId);
            return;
        }
        events.add(new Event(eventId, new HashMap<>(attributes)));
        if (UMConfigure.logEnabled) Log.i("MobclickAgent", eventId + " " + attributes);
    }

    /** The signed-in account and the page collection mode are kept by Umeng's servers, not here. */
    public static void onProfileSignIn(String provider, String id) {
    }

    public static void onProfileSignOff() {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
