package org.galvalor.stark.core;

/**
 * State shared by every loaded ad: its request parameter, load time and expiry, weight and source.
 */
public abstract class BaseAd<P> {
    public BaseAdParameter mBaseAdParameter;
    public long mExpireTime;
    public long mTimestamp;
    public int weight;
    public String sampleClassName;
    public String sourceTag;
    public String SessionId;
    public String mAdId;

    public abstract boolean isExpired();

    public abstract boolean isValidAd();

    public int getWeight() {
        return weight;
    }
}
