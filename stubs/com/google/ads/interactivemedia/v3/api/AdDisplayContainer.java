// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), an ad service that is not rebuilt here:
// the view the ads are shown in. The stand-in draws nothing, so an overlay obstructs nothing.
package com.google.ads.interactivemedia.v3.api;

import android.view.View;
import android.view.ViewGroup;

public final class AdDisplayContainer {
    private ViewGroup adContainer;

    AdDisplayContainer() {
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public void registerVideoControlsOverlay(View overlay) {
    }

    public void destroy() {
        adContainer = null;
    }
}
