package vip;

import android.content.Context;

/**
 * The VIP layer's start-up. Nothing is kept on the device: the VIP state arrives with the user
 * data of the server client (see VipChecker), which the app starts before this.
 */
public class VipHelper {

    public static void init(Context context) {
    }
}
