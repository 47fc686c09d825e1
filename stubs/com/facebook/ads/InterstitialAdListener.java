// Stand-in for the ad SDK (com.facebook.ads), not the real library: only the members this app calls.
// No ad is ever served here: nothing loads, and a load reports onError to its listener.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
