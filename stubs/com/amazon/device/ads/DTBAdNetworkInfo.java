// Stand-in for the Amazon Publisher Services SDK class com.amazon.device.ads.DTBAdNetworkInfo, written for
// this project (not the SDK's code).
package com.amazon.device.ads;

public final class DTBAdNetworkInfo {
    private final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }
}
