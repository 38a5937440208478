/*
 * Fallback provider that returns a fixed market package name and a list of two signature
 * constants.
 */
package app.market;

import java.util.ArrayList;
import java.util.List;

public class DefaultMarketProvider extends MarketProvider {

    private static final String APP_MARKET_PKG = "com.huawei.appmarket";
    static final String APP_MARKET_SIGN = "3BAF59A2E5331C30675FAB35FF5FFF0D116142D3D4664F1C3CB804068B40614F";
    static final String APPGALLERY_SIGN = "FFE391E0EA186D0734ED601E4E70E3224B7309D48E2075BAC46D8C667EAE7212";

    @Override
    public String getPackageName() {
        return APP_MARKET_PKG;
    }

    @Override
    public List getSignatures() {
        // A new list is built on each call, so a caller that changes it does not affect other
        // callers.
        List signatures = new ArrayList<>();
        signatures.add(APP_MARKET_SIGN);
        signatures.add(APPGALLERY_SIGN);
        return signatures;
    }

}
