// Stand-in for the AppLovin MAX SDK class com.applovin.mediation.MaxAdFormat, written for this
// project (not the SDK's code).
package com.applovin.mediation;

import android.util.Size;

public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER", 728, 90);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 300, 250);

    private final String displayName;
    private final Size size;

    private MaxAdFormat(String displayName, int widthDp, int heightDp) {
        this.displayName = displayName;
        this.size = new Size(widthDp, heightDp);
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Width and height in dp. */
    public Size getSize() {
        return size;
    }
}
