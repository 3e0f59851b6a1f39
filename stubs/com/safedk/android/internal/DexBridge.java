// Stand-in for the SafeDK SDK's DexBridge, written for this project: the SDK can't be had here,
// so its hook into the application's start has nothing to prepare.
package com.safedk.android.internal;

import android.content.Context;

public final class DexBridge {
    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Context context) {
    }
}
