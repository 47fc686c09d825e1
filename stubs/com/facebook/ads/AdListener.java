// Stand-in for the ad SDK (com.facebook.ads), not the real library: only the members this app calls.
// No ad is ever served here: nothing loads, and a load reports onError to its listener.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
