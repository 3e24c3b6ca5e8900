// Stand-in for the Beizi ad SDK (not served by any registry): there is no ad server here, so a banner never
// loads: loadAd() answers onAdFailed and the container stays empty.
package com.beizi.fusion;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerAd {
    private static final int ERROR_NO_AD = 1;
    private BannerAdListener listener;

    public BannerAd(Context context, String adSlotId, BannerAdListener listener, long timeoutMs) {
        this.listener = listener;
    }

    public void loadAd(float width, int height, FrameLayout container) {
        if (listener != null) {
            listener.onAdFailed(ERROR_NO_AD);
        }
    }

    public void destroy() {
        listener = null;
    }
}
