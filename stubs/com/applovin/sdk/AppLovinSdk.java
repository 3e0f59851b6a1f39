// Stand-in for the AppLovin SDK class com.applovin.sdk.AppLovinSdk, written for this project
// (not the SDK's code).
package com.applovin.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MediatedNetwork;

import java.util.Collections;
import java.util.List;

/** One instance per process; no networks are mediated and consent never applies. */
public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UserService userService = new UserService(mainHandler);
    private String mediationProvider;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        final AppLovinSdkConfiguration configuration =
                new AppLovinSdkConfiguration(AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY);
        // Initialization always succeeds here after one main-looper turn, with consent not
        // applying, while the SDK fetches its configuration over the network first.
        mainHandler.post(() -> listener.onSdkInitialized(configuration));
    }

    public List<MediatedNetwork> getAvailableMediatedNetworks() {
        return Collections.emptyList();
    }

    public UserService getUserService() {
        return userService;
    }

    /**
     * This does nothing, whereas the SDK opens its mediation debugger screen.
     */
    public void showMediationDebugger() {
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static final class UserService {
        private final Handler mainHandler;

        private UserService(Handler mainHandler) {
            this.mainHandler = mainHandler;
        }

        /** Shows nothing; the listener is told the dialog was dismissed. */
        public void showConsentDialog(Activity activity, OnConsentDialogDismissListener listener) {
            mainHandler.post(listener::onDismiss);
        }
    }

    public interface OnConsentDialogDismissListener {
        void onDismiss();
    }
}
