package urls;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The keys of the cloud-storage base URLs the API config names, registered when the debug mode is
 * set (NetworkManager.setDebugMode).
 */
public class BaseUrlRegistry {
    private static final Set<String> keys = Collections.synchronizedSet(new LinkedHashSet<>());

    public static void register(String key) {
        keys.add(key);
    }
}
