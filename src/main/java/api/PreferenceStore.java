package api;

/**
 * Key-value store the consent code keeps its flags in.
 */
public interface PreferenceStore {
    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    void putBoolean(String key, boolean value);

    void putLong(String key, long value);

    void putString(String key, String value);
}
