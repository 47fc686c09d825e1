// Stand-in for the ad SDK (com.facebook.ads), not the real library: only the members this app calls.
// No ad is ever served here: nothing loads, and a load reports onError to its listener.
package com.facebook.ads;

import android.content.Context;

/** An interstitial that never loads, so isAdLoaded stays false and show is never reached. */
public class InterstitialAd implements Ad {
    public final String placementId;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd(LoadAdConfig config) {
        config.reportNoFill(this);
    }

    public LoadAdConfig.Builder buildLoadAdConfig() {
        return new LoadAdConfig.Builder();
    }

    public boolean isAdLoaded() {
        // Always false, unlike the real SDK once loaded.
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public void show() {
    }
}
