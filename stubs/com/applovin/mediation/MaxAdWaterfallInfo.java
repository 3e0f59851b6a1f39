// Stand-in for the AppLovin MAX SDK class com.applovin.mediation.MaxAdWaterfallInfo, written for
// this project (not the SDK's code).
package com.applovin.mediation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike AppLovin's class, this stub lacks the waterfall's name, test name and latency.
 */
public final class MaxAdWaterfallInfo {
    private final List<NetworkResponse> networkResponses;

    public MaxAdWaterfallInfo(List<NetworkResponse> networkResponses) {
        this.networkResponses = Collections.unmodifiableList(new ArrayList<>(networkResponses));
    }

    public List<NetworkResponse> getNetworkResponses() {
        return networkResponses;
    }

    @Override
    public String toString() {
        List<String> names = new ArrayList<>();
        for (NetworkResponse response : networkResponses) {
            names.add(response.getMediatedNetwork().getName());
        }
        return "MaxAdWaterfallInfo" + names;
    }
}
