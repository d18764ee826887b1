package app.analytics;

/*package*/ class AnalyticsFlags {

    /**
     * Flag name for verbose analytics logging.
     */
    static final String VERBOSE_LOG_ANALYTICS = "VerboseLogAnalytics";

    /**
     * Flag name for disabling analytics.
     */
    static final String DISABLE_ANALYTICS = "DisableAnalytics";
}
