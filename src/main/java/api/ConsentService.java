package api;

import android.app.Activity;
import android.content.Context;

import com.lordavia.userdatacollection.core.entiy.UpdateData;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * The user's consent to data collection: the notice on first start, the permission tips, the
 * privacy-policy version and the addresses of the policy pages.
 */
public interface ConsentService {
    /**
     * Emits true when the user agreed (now or before), false when they refused.
     */
    Observable<Boolean> requestConsent(Activity activity, boolean requireAgreed, List<String> permissions);

    /**
     * Emits the update when a newer policy was downloaded; every other outcome is an error.
     */
    Observable<UpdateData> checkPolicyUpdate(Context context, int versionCode, String platform);

    String getPrivacyPolicyUrl(Context context);

    String getPrivacyPolicyLocalUrl(Context context);

    String getUserAgreementUrl(Context context);

    /**
     * Explains the permissions about to be asked for; emits true when the user goes on.
     */
    Observable<Boolean> showPermissionTip(Activity activity, Map<String, String> permissions);

    /**
     * Plain text on one permission: its custom text from the map, else the built-in one.
     */
    String getPermissionDescription(Context context, String permission, Map<String, String> permissions);
}
