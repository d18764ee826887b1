package app.analytics;

/**
 * Loggable component for Analytics.
 */
public interface Loggable {

    /**
     * Checks whether logging is enabled for this component.
     *
     * @return true if enabled, false otherwise
     */
    boolean isEnabled();
}
