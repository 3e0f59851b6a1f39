// Stand-in for the AppLovin MAX SDK type com.applovin.mediation.MaxError, written for this project
// (not the SDK's code).
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    /** May be null. */
    MaxAdWaterfallInfo getWaterfall();
}
