// Stand-in for the Amazon Publisher Services SDK class com.amazon.device.ads.DTBAdSize, written for
// this project (not the SDK's code).
package com.amazon.device.ads;

public final class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUuid;

    public DTBAdSize(int width, int height, String slotUuid) {
        this.width = width;
        this.height = height;
        this.slotUuid = slotUuid;
    }
}
