// Stand-in for the AppLovin MAX SDK class com.applovin.mediation.MaxReward, written for this project
// (not the SDK's code).
package com.applovin.mediation;

public final class MaxReward {
    private final int amount;
    private final String label;

    public MaxReward(int amount, String label) {
        this.amount = amount;
        this.label = label;
    }

    public int getAmount() {
        return amount;
    }

    public String getLabel() {
        return label;
    }
}
