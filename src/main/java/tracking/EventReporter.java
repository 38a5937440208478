package tracking;

/**
 * Reports an analytics event; each parameter is a key/value pair.
 */
public interface EventReporter {
    void reportEvent(String eventId, String[]... params);
}
