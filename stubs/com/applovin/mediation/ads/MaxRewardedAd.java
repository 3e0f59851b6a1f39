// Stand-in for the AppLovin MAX SDK class com.applovin.mediation.ads.MaxRewardedAd, written for
// this project (not the SDK's code).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/** One instance per ad unit id; showing a loaded ad always grants a reward of 1 "day". */
public final class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        synchronized (INSTANCES) {
            MaxRewardedAd ad = INSTANCES.get(adUnitId);
            if (ad == null) {
                ad = new MaxRewardedAd(adUnitId);
                INSTANCES.put(adUnitId, ad);
            }
            return ad;
        }
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final MaxAd ad = new MaxAd(adUnitId, null, null);
        mainHandler.post(() -> {
            ready = true;
            MaxRewardedAdListener l = listener;
            if (l != null) {
                l.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        final MaxAd ad = new MaxAd(adUnitId, null, null);
        // All four callbacks fire in one main-looper turn and no ad is shown, whereas in the SDK
        // they follow the user's viewing of a full-screen ad.
        mainHandler.post(() -> {
            MaxRewardedAdListener l = listener;
            if (l != null) {
                l.onAdDisplayed(ad);
                l.onUserRewarded(ad, new MaxReward(1, "day"));
                l.onRewardedVideoCompleted(ad);
                l.onAdHidden(ad);
            }
        });
    }

    public void destroy() {
        synchronized (INSTANCES) {
            if (INSTANCES.get(adUnitId) == this) {
                INSTANCES.remove(adUnitId);
            }
        }
        listener = null;
        ready = false;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
