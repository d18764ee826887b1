/*
 * Logging helpers: warnings go to Android's Log.w, while log produces no output. logIfEnabled and
 * the formatted variants therefore only gate on Loggable.isEnabled before reaching log.
 * Loggable-based variants take their tag from the implementing class's simple name.
 */
package app.analytics;

import android.util.Log;

/**
 * Utility class for logging.
 */
@SuppressWarnings("WeakerAccess")
public class SdkLog {

    public static void logIfEnabled(Loggable verboseLog, String msg) {
        if (verboseLog.isEnabled()) {
            log(verboseLog.getClass().getSimpleName(), msg);
        }
    }

    public static void log(String tag, String msg) {
        // Debug output is switched off.
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warnFormatted(Loggable verboseLog, String format, Object... args) {
        warn(verboseLog.getClass().getSimpleName(), String.format(format, args));
    }

    /**
     * When enabled, String.format still runs even though log discards the text.
     */
    public static void logFormattedIfEnabled(Loggable verboseLog, String format, Object... args) {
        if (verboseLog.isEnabled()) {
            logIfEnabled(verboseLog, String.format(format, args));
        }
    }

    public static void logFormatted(String tag, String format, Object... args) {
        log(tag, String.format(format, args));
    }
}
