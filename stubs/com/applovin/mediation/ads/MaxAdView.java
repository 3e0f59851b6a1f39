// Stand-in for the AppLovin MAX SDK class com.applovin.mediation.ads.MaxAdView, written for this
// project (not the SDK's code).
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.HashMap;
import java.util.Map;

/** An empty view whose loads always succeed; auto refresh reloads it every 30 s while on. */
public class MaxAdView extends FrameLayout {
    /**
     * The refresh interval is fixed here at 30 s, whereas the SDK takes a banner's refresh
     * interval from the ad unit's server settings.
     */
    private static final long REFRESH_INTERVAL_MS = 30_000;

    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private final Runnable refresh = () -> {
        refreshPending = false;
        loadAd();
    };
    private MaxAdViewAdListener listener;
    private String placement;
    private boolean autoRefresh = true;
    private boolean refreshPending;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setLocalExtraParameter(String key, Object value) {
        // The value is stored but never read by this stub, while the SDK passes local extra
        // parameters on to its network adapters.
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        final MaxAd ad = new MaxAd(adUnitId, currentFormat(), placement);
        mainHandler.post(() -> {
            MaxAdViewAdListener l = listener;
            if (l != null) {
                l.onAdLoaded(ad);
            }
        });
        if (autoRefresh) {
            scheduleRefresh();
        }
    }

    public void startAutoRefresh() {
        if (destroyed) {
            return;
        }
        autoRefresh = true;
        if (!refreshPending) {
            scheduleRefresh();
        }
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        refreshPending = false;
        mainHandler.removeCallbacks(refresh);
    }

    public void destroy() {
        destroyed = true;
        stopAutoRefresh();
        listener = null;
        localExtraParameters.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void scheduleRefresh() {
        mainHandler.removeCallbacks(refresh);
        mainHandler.postDelayed(refresh, REFRESH_INTERVAL_MS);
        refreshPending = true;
    }

    /** MREC when the view is laid out at least as tall as an MREC, otherwise BANNER. */
    private MaxAdFormat currentFormat() {
        ViewGroup.LayoutParams params = getLayoutParams();
        int mrecHeightPx = AppLovinSdkUtils.dpToPx(getContext(), MaxAdFormat.MREC.getSize().getHeight());
        return params != null && params.height >= mrecHeightPx ? MaxAdFormat.MREC : MaxAdFormat.BANNER;
    }
}
