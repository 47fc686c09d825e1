// Stand-in for the ad SDK (com.facebook.ads), not the real library: only the members this app calls.
// No ad is ever served here: nothing loads, and a load reports onError to its listener.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty banner view: it takes no room and never shows an ad. */
public class AdView extends View implements Ad {
    public final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 0x0 here, unlike a real banner.
        setMeasuredDimension(0, 0);
    }

    public void loadAd() {
        loadAd(new LoadAdConfig(null));
    }

    public void loadAd(LoadAdConfig config) {
        config.reportNoFill(this);
    }

    public LoadAdConfig.Builder buildLoadAdConfig() {
        return new LoadAdConfig.Builder();
    }
}
