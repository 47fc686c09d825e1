// Stand-in for the ad SDK (com.facebook.ads), not the real library: only the members this app calls.
// No ad is ever served here: nothing loads, and a load reports onError to its listener.
package com.facebook.ads;

/** What a load is asked with: the listener that hears how it went. */
public class LoadAdConfig {
    public final AdListener listener;

    public LoadAdConfig(AdListener listener) {
        this.listener = listener;
    }

    /** Reports to the listener, if any, that no ad could be had for the given ad. */
    public void reportNoFill(Ad ad) {
        if (listener != null) {
            // Reported at once inside loadAd; the real SDK reports later.
            listener.onError(ad, new AdError("No fill: ads are not served in this build"));
        }
    }

    public static class Builder {
        private AdListener listener;

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return new LoadAdConfig(listener);
        }
    }
}
