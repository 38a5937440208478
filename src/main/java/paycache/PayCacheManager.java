package paycache;

/**
 * The client's cache of orders being paid. The server keeps every order and settles it on
 * delivery, so the client holds none between payments.
 */
public class PayCacheManager {
    private static PayCacheManager instance;

    public static synchronized PayCacheManager getInstance() {
        if (instance == null) {
            instance = new PayCacheManager();
        }
        return instance;
    }

    /**
     * Called once a payment is settled. No order is held on the client, so nothing is left to drop.
     */
    public void clear() {
    }
}
