// Stand-in for the ad SDK (com.facebook.ads), not the real library: only the members this app calls.
// No ad is ever served here: nothing loads, and a load reports onError to its listener.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    public final int height;

    public AdSize(int height) {
        this.height = height;
    }
}
