// Stand-in for the Amazon Publisher Services SDK class com.amazon.device.ads.AdRegistration, written for
// this project (not the SDK's code).
package com.amazon.device.ads;

import android.content.Context;

import java.util.Objects;

/** Remembers the app id given to getInstance and the values given to the static setters. */
public final class AdRegistration {
    private static AdRegistration instance;
    private static DTBAdNetworkInfo adNetworkInfo;
    private static String[] mraidSupportedVersions;
    private static MRAIDPolicy mraidPolicy;

    private final String appId;

    private AdRegistration(String appId) {
        this.appId = appId;
    }

    public static synchronized AdRegistration getInstance(String appId, Context context) {
        if (instance == null || !Objects.equals(instance.appId, appId)) {
            instance = new AdRegistration(appId);
        }
        return instance;
    }

    public static synchronized void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
    }

    public static synchronized void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions == null ? null : versions.clone();
    }

    public static synchronized void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    static synchronized boolean isInitialized() {
        return instance != null;
    }
}
