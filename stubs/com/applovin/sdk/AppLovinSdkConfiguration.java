// Stand-in for the AppLovin SDK class com.applovin.sdk.AppLovinSdkConfiguration, written for this
// project (not the SDK's code).
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    private final ConsentDialogState consentDialogState;

    public AppLovinSdkConfiguration(ConsentDialogState consentDialogState) {
        this.consentDialogState = consentDialogState;
    }

    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }

    public enum ConsentDialogState {
        APPLIES,
        DOES_NOT_APPLY,
        UNKNOWN
    }
}
