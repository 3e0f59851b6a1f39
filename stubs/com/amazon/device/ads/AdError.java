// Stand-in for the Amazon Publisher Services SDK class com.amazon.device.ads.AdError, written for
// this project (not the SDK's code).
package com.amazon.device.ads;

public final class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
