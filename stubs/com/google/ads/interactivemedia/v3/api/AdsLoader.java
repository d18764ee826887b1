// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), an ad service that is not rebuilt here:
// the loader. A request checks that its ad tag URL answers a plain HTTP GET, off the main thread, then
// hands an AdsManager to the loaded listeners on the main thread, or a LOAD AdErrorEvent to the error
// listeners when the URL is empty or unreachable. It fetches no post-roll, so contentComplete does nothing.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private static final int TIMEOUT_MS = 5000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final ImaSdkSettings settings;

    AdsLoader(ImaSdkSettings settings) {
        this.settings = settings;
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        String url = request == null ? null : request.getAdTagUrl();
        new Thread(() -> {
            AdError error = check(url);
            mainHandler.post(() -> {
                if (error != null) {
                    AdErrorEvent event = new AdErrorEvent(error);
                    for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                        listener.onAdError(event);
                    }
                } else {
                    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(settings));
                    for (AdsLoadedListener listener : loadedListeners) {
                        listener.onAdsManagerLoaded(event);
                    }
                }
            });
        }, "AdsLoader").start();
    }

    public void contentComplete() {
    }

    private static AdError check(String url) {
        if (url == null || url.isEmpty()) {
            return new AdError(AdError.AdErrorType.LOAD, 0, "Empty ad tag URL");
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                int status = connection.getResponseCode();
                return status / 100 == 2 ? null
                        : new AdError(AdError.AdErrorType.LOAD, status, "Ad tag URL answered " + status);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return new AdError(AdError.AdErrorType.LOAD, 0, "Ad tag URL unreachable: " + e);
        }
    }
}
