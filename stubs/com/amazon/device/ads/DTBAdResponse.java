// Stand-in for the Amazon Publisher Services SDK class com.amazon.device.ads.DTBAdResponse, written for
// this project (not the SDK's code).
package com.amazon.device.ads;

import java.util.List;

public final class DTBAdResponse {
    private final List<DTBAdSize> sizes;

    DTBAdResponse(List<DTBAdSize> sizes) {
        this.sizes = sizes;
    }
}
