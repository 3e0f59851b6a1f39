// Stand-in for the AppLovin MAX SDK's mediated network type, written for this project (not the
// SDK's code); the name is this project's own.
package com.applovin.mediation;

public interface MediatedNetwork {
    String getName();
}
