/*
 * Static wrappers over android.util.Log, grouped by level: log and info go to Log.i; d, debug,
 * logd and debugWithTag go to Log.d; warn goes to Log.w; e, error, exception, logError and
 * errorWithTag go to Log.e. Several names share both a level and a body, so choosing between them
 * changes nothing in logcat. Messages pass through String.valueOf, so a null message is logged as
 * the text "null" instead of failing.
 */
package logging;

import android.util.Log;

/**
 * The app's one logger, imported by the files under several package names. Everything goes to
 * logcat under the tag "AppLogger" unless a call names its own tag.
 */
public final class AppLogger {
    /**
     * Tag used by every method that takes no tag argument.
     */
    public static final String TAG = "AppLogger";

    private AppLogger() {
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg, Throwable e) {
        Log.d(TAG, String.valueOf(msg), e);
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * The second text is appended to the first, as in debug("getConfig onSubscribe", d.toString()).
     */
    public static void debug(String msg, String detail) {
        // Plain concatenation with one space between the parts; null also prints as "null" here,
        // so debug("a", null) logs "a null".
        Log.d(TAG, msg + " " + detail);
    }

    public static void debugWithTag(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String msg, String detail) {
        // Same joining as the two-argument debug, but at info level.
        Log.i(TAG, msg + " " + detail);
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(String msg, Throwable e) {
        Log.w(TAG, String.valueOf(msg), e);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }

    public static void errorWithTag(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void exception(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }

    public static void logError(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }

    public static void logError(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void logd(String msg, Throwable e) {
        Log.d(TAG, String.valueOf(msg), e);
    }
}
