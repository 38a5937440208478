/*
 * Contract for an analytics backend. It covers events with key-value pairs, single string or float
 * values, and account sign-in and sign-off.
 */
package analytics.base;

import com.lordavia.analyze.AccountType;

public interface Analytics {
    void onEvent(String eventId, String[]... attributes );
    void onEventMap( String eventId, String key, String value );
    void onEventValue( String eventId, String key, float value );
    void onProfileSignIn(AccountType type, String accountId);
    void onProfileSignOff(AccountType type);
}
