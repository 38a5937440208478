package adview;

/**
 * An AdEventSource.AdEventListener that ignores every event; subclasses override what they need.
 */
public class AdEventListenerAdapter implements AdEventSource.AdEventListener {
}
