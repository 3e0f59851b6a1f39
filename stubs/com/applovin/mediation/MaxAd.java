// Stand-in for the AppLovin MAX SDK class com.applovin.mediation.MaxAd, written for this project
// (not the SDK's code).
package com.applovin.mediation;

import java.util.Collections;

public final class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String placement;
    private final MaxAdWaterfallInfo waterfall = new MaxAdWaterfallInfo(Collections.emptyList());

    /** The format is null for full-screen ads; the placement may be null. */
    public MaxAd(String adUnitId, MaxAdFormat format, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getPlacement() {
        return placement;
    }

    public String getNetworkName() {
        return "stand-in";
    }

    /** No mediated network served the ad, so there is no network placement. */
    public String getNetworkPlacement() {
        return null;
    }

    public double getRevenue() {
        return 0;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
