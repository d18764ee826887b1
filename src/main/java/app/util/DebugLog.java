package app.util;

/**
 * Starts a debug message that callers append to.
 */
public final class DebugLog {
    public static StringBuilder message(String text) {
        return new StringBuilder(text);
    }
}
