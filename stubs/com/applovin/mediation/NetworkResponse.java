// Stand-in for the AppLovin MAX SDK's waterfall network response type, written for this project
// (not the SDK's code); the name is this project's own.
package com.applovin.mediation;

public interface NetworkResponse {
    MediatedNetwork getMediatedNetwork();
}
