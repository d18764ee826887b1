// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), an ad service that is not rebuilt here:
// the manager of one loaded ad. init raises LOADED; start raises CONTENT_PAUSE_REQUESTED and STARTED, and
// the ad "plays" for AD_DURATION_MS, after which CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED follow.
// Every event reaches the listeners through the main looper. pause and resume stop and continue the time
// left; destroy ends the ad and raises nothing more. Nothing is shown, so nothing can fail to play.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdsManager {
    public static final long AD_DURATION_MS = 2000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final ImaSdkSettings settings;
    private final Runnable completion = () -> raise(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED,
            AdEvent.AdEventType.ALL_ADS_COMPLETED);
    private long remainingMs = AD_DURATION_MS;
    private long playingSince = -1;
    private boolean started;
    private boolean destroyed;

    AdsManager(ImaSdkSettings settings) {
        this.settings = settings;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void init() {
        mainHandler.post(() -> raise(AdEvent.AdEventType.LOADED));
    }

    public void start() {
        started = true;
        mainHandler.post(() -> raise(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, AdEvent.AdEventType.STARTED));
        resume();
    }

    public void pause() {
        if (playingSince >= 0) {
            mainHandler.removeCallbacks(completion);
            remainingMs -= SystemClock.uptimeMillis() - playingSince;
            playingSince = -1;
        }
    }

    public void resume() {
        if (started && playingSince < 0 && !destroyed) {
            playingSince = SystemClock.uptimeMillis();
            mainHandler.postDelayed(completion, remainingMs);
        }
    }

    public void destroy() {
        destroyed = true;
        playingSince = -1;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void raise(AdEvent.AdEventType... types) {
        for (AdEvent.AdEventType type : types) {
            if (destroyed) {
                return;
            }
            if (settings.isDebugMode()) {
                Log.d("AdsManager", "raise " + type);
            }
            AdEvent event = new AdEvent(type);
            for (AdEvent.AdEventListener listener : eventListeners) {
                listener.onAdEvent(event);
            }
        }
    }
}
