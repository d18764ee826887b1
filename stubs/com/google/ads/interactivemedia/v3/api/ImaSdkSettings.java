// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), an ad service that is not rebuilt here:
// the settings; debug mode logs the ad events, and there is no player of its own to restrict.
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {
    private boolean debugMode;

    ImaSdkSettings() {
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setRestrictToCustomPlayer(boolean restrictToCustomPlayer) {
    }
}
