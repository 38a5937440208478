package callback;

import com.lordavia.userdatacollection.core.consent.ConsentSettingStatus;

/**
 * Result of loading or changing the personalised-ads setting.
 */
public interface ConsentCallback {
    void onResult(ConsentSettingStatus status);

    void onFail(String message);
}
