// Stand-in for the Amazon Publisher Services SDK interface com.amazon.device.ads.DTBAdCallback, written for
// this project (not the SDK's code).
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
