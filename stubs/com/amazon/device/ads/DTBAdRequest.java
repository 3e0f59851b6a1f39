// Stand-in for the Amazon Publisher Services SDK class com.amazon.device.ads.DTBAdRequest, written for
// this project (not the SDK's code).
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Bids succeed whenever AdRegistration has been initialised and sizes were set. */
public final class DTBAdRequest {
    private List<DTBAdSize> sizes = Collections.emptyList();

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = Collections.unmodifiableList(Arrays.asList(sizes.clone()));
    }

    public void loadAd(DTBAdCallback callback) {
        final String failure;
        if (!AdRegistration.isInitialized()) {
            failure = "AdRegistration.getInstance has not been called";
        } else if (sizes.isEmpty()) {
            failure = "No ad sizes were set on the request";
        } else {
            failure = null;
        }
        final List<DTBAdSize> requested = sizes;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure == null) {
                callback.onSuccess(new DTBAdResponse(requested));
            } else {
                callback.onFailure(new AdError(failure));
            }
        });
    }
}
