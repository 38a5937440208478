package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Countdown texts and the server's expiry dates ("2024-05-01T12:00:00.000Z" and shorter forms).
 */
public final class TimeFormatter {
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private TimeFormatter() {
    }

    /**
     * Milliseconds left as "HH:mm:ss", with a day count in front once a day or more is left.
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long days = seconds / 86400;
        String time = String.format(Locale.US, "%02d:%02d:%02d", (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60);
        return days > 0 ? days + "d " + time : time;
    }

    /**
     * As formatDuration with tenths of a second, for the countdown bar that ticks every 100 ms.
     */
    public static String format(long millis) {
        return formatDuration(millis) + "." + (Math.max(0, millis) % 1000) / 100;
    }

    /**
     * Null when the text matches none of the server's date forms.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(text.trim());
            } catch (ParseException | IllegalArgumentException e) {
                // try the next form
            }
        }
        return null;
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /**
     * An expiry date as "yyyy-MM-dd", or null when it can't be read.
     */
    public static String formatExpiry(String expiredAt) {
        Date date = parseDate(expiredAt);
        return date == null ? null : formatDate(date);
    }

    /**
     * An ISO time ("...T...") as "yyyy-MM-dd HH:mm"; the text itself when it can't be read.
     */
    public static String formatTime(String isoTime) {
        Date date = parseDate(isoTime);
        return date == null ? isoTime : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }
}
