// Stand-in for the AppLovin MAX SDK class com.applovin.mediation.ads.MaxInterstitialAd, written
// for this project (not the SDK's code).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public final class MaxInterstitialAd {
    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load succeeds after one main-looper turn with no network request, unlike the SDK,
     * which can call onAdLoadFailed.
     */
    public void loadAd() {
        final MaxAd ad = new MaxAd(adUnitId, null, null);
        mainHandler.post(() -> {
            MaxAdListener l = listener;
            if (l != null) {
                l.onAdLoaded(ad);
            }
        });
    }

    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
