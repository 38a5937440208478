/*
 * Lazily created, synchronized singleton that stores one VipHeaderProvider; each setHeaderProvider
 * call replaces the previous one.
 */
package network;

import vip.VipHeaderProvider;

/**
 * Holds the header source set at start-up (MyApp).
 */
public class RequestManager {
    private static RequestManager instance;
    private VipHeaderProvider headerProvider;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void setHeaderProvider(VipHeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
    }
}
