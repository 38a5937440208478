/*
 * Forwards every Analytics call to one backend held in a static field, so code can log through the
 * singleton before any backend exists. Until setDelegate supplies one, each call is dropped
 * silently. getInstance builds the single proxy lazily under the class lock.
 */
package analytics.base;

import com.lordavia.analyze.AccountType;

public class AnalyticsProxy implements Analytics {
    public static AnalyticsProxy instance;
    public static Analytics delegate;

    public static synchronized AnalyticsProxy getInstance(){
        if(instance == null){
            instance = new AnalyticsProxy();
        }
        return instance;
    }

    @Override
    public void onEvent(String eventId, String[]... attributes) {
        if(delegate != null){
            delegate.onEvent(eventId, attributes);
        }
    }

    @Override
    public void onProfileSignOff(AccountType type) {
        if(delegate != null){
            delegate.onProfileSignOff(type);
        }
    }

    @Override
    public void onEventValue(String eventId, String key, float value) {
        if(delegate != null){
            delegate.onEventValue(eventId, key, value);
        }
    }

    @Override
    public void onProfileSignIn(AccountType type , String accountId) {
        if(delegate != null){
            delegate.onProfileSignIn(type,accountId);
        }
    }

    @Override
    public void onEventMap(String eventId, String key, String value) {
        if(delegate != null){
            delegate.onEventMap(eventId, key, value);
        }

    }

    /**
     * Replaces the backend for every caller at once, because delegate is static; passing null
     * stops all forwarding.
     */
    public synchronized void setDelegate(Analytics analytics){
        delegate = analytics;
    }
}
