package app.analytics;

import java.util.concurrent.TimeUnit;

/**
 * Calculates and report frame rate basing on the number of frames counted.
 */
class FrameRateCounter {

    private static final long REPORT_INTERVAL_NANOS = TimeUnit.SECONDS.toNanos(1);
    private int frameCount = 0;
    private long lastReportNanos = System.nanoTime();
    private FrameCountListener listener;

    public void countFrame() {
        frameCount++;
        long currentNanos = System.nanoTime();
        if (currentNanos - lastReportNanos >= REPORT_INTERVAL_NANOS) {
            // Without a listener, the count keeps growing and the timer is not reset. The first
            // report after setListener therefore includes all earlier frames.
            if (listener != null) {
                listener.onFramesCounted(frameCount);
                frameCount = 0;
                // The timer resets only on a report, so each count covers at least one second.
                lastReportNanos = System.nanoTime();
            }
        }
    }

    public void setListener(FrameCountListener listener) {
        this.listener = listener;
    }

    /**
     * Listener for frames counted in {@link FrameRateCounter}
     */
    public interface FrameCountListener {
        void onFramesCounted(int frames);
    }
}
