/*
 * Measures how long playback has run in each PlayMode, keeping a millisecond total per mode and
 * reporting whole seconds. start(mode) opens a segment for one mode and schedules a repeating tick
 * on a Handler. Each tick credits one full interval to that mode and restarts the segment, so
 * pause() adds only the part since the last tick. Totals survive pause() and start() and are
 * cleared only by reset(). The Handler binds to the constructing thread's Looper, so ticks and
 * listener calls run on that thread.
 */
package app.analytics;

import android.os.Handler;

import com.syvonex.player.sdk.PlayMode;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class PlayTimeTracker {

	public static final String TAG = "t";
	public HashMap<PlayMode, Long> accumulatedMs = new HashMap<>();
	/**
	 * Holds 0 for every mode except the tracked one, where it is the time the current segment
	 * began.
	 */
	public HashMap<PlayMode, Long> segmentStartMs = new HashMap<>();
	public final Handler handler;
	public final long intervalMillis;
	public TimeListener listener;
	public PlayMode currentMode;
	public boolean tracking;
	public Runnable tickTask = new Runnable() {
		@Override
		public void run() {
			if (!tracking) return;
			// Example with a 5 s interval: start at 0 ms, a tick at 5000 adds 5000, pause at 7200
			// adds 2200, so the total is 7200 ms and reads as 7 s.
			long prev = accumulatedMs.get(currentMode);
			accumulatedMs.put(currentMode, prev + intervalMillis);
			segmentStartMs.put(currentMode, System.currentTimeMillis());
			if (listener != null) {
				listener.onTick(currentMode, getElapsedSeconds(currentMode));
			}
			handler.postDelayed(this, intervalMillis);
		}
	};

	public PlayTimeTracker(long intervalSeconds) {
		this.handler = new Handler();
		this.intervalMillis = TimeUnit.SECONDS.toMillis(intervalSeconds);
		for (PlayMode playMode : PlayMode.values()) {
			accumulatedMs.put(playMode, 0L);
			segmentStartMs.put(playMode, 0L);
		}
	}

	public TimeListener getListener() {
		return listener;
	}

	public void reset() {
		pause();
		for (PlayMode playMode : PlayMode.values()) {
			accumulatedMs.put(playMode, 0L);
		}
	}

	public void pause() {
		if (!tracking) return;
		long segmentStartTimestamp = segmentStartMs.get(currentMode);
		long currentTime = System.currentTimeMillis();
		// The segment starts at start() or at the last tick, so a pause adds the time since then.
		if (segmentStartTimestamp > 0) {
			segmentStartMs.put(currentMode, 0L);
			long prev = accumulatedMs.get(currentMode);
			long elapsed = currentTime - segmentStartTimestamp;
			accumulatedMs.put(currentMode, prev + elapsed);
		}
		handler.removeCallbacks(tickTask);
		tracking = false;
	}

	public void setListener(TimeListener listener) {
		this.listener = listener;
	}

	public long getElapsedSeconds(PlayMode mode) {
		if (accumulatedMs.containsKey(mode)) {
			return TimeUnit.MILLISECONDS.toSeconds(accumulatedMs.get(mode));
		}
		// Reached only for a key the map lacks, such as null, since the constructor fills every
		// mode.
		return -1;
	}

	public void start(PlayMode mode) {
		if (tracking) {
			pause();
		}
		tracking = true;
		long startTime = System.currentTimeMillis();
		// Starting keeps the totals; reset() clears them. The segment runs from now.
		for (PlayMode playMode : PlayMode.values()) {
			segmentStartMs.put(playMode, 0L);
		}
		segmentStartMs.put(mode, startTime);
		this.currentMode = mode;
		handler.postDelayed(tickTask, intervalMillis);
	}

	public interface TimeListener {
		void onTick(PlayMode mode, long elapsedSeconds);
	}

}
