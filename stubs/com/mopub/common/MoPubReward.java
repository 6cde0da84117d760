// Stand-in for MoPub (com.mopub), not the real SDK: the reward of a completed video.
package com.mopub.common;

public class MoPubReward {
    private final String mLabel;
    private final int mAmount;

    public MoPubReward(String label, int amount) {
        mLabel = label;
        mAmount = amount;
    }
}
