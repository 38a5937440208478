package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

/**
 * Makes the controller that places the ad of a strategy.
 */
public class AdFactory {
    /**
     * Never null. A null strategy gives a controller whose load reports onAdFailed.
     */
    public static AdBanner create(AdStrategy strategy) {
        return new AdBanner(strategy);
    }
}
