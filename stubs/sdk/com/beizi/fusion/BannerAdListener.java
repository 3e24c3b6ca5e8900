// Stand-in for the Beizi ad SDK (not served by any registry): the events of a banner ad.
package com.beizi.fusion;

public interface BannerAdListener {
    void onAdFailed(int code);

    void onAdLoaded();

    void onAdShown();

    void onAdClosed();

    void onAdClick();
}
