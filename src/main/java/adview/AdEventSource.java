package adview;

/**
 * Something that reports ad events: the strategy key of the ad and what happened ("loaded",
 * "shown", "clicked", "closed", "failed").
 */
public interface AdEventSource {

    interface AdEventListener {
        default void onAdEvent(String key, String event) {
        }
    }
}
