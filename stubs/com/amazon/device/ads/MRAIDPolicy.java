// Stand-in for the Amazon Publisher Services SDK enum com.amazon.device.ads.MRAIDPolicy, written for
// this project (not the SDK's code).
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
