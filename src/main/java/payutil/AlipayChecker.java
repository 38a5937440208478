/*
 * Detects whether the Alipay app is installed by asking PackageManager for its package.
 */
package payutil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 支付宝客户端是否安装
 */
public class AlipayChecker {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean isAlipayInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not found, and that
            // is mapped to false.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The inverse of isAlipayInstalled, for callers that hold an Activity.
     */
    public static boolean isUnavailable(Activity activity) {
        return !isAlipayInstalled(activity);
    }
}
