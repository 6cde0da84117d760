// Stand-in for the Athena click SDK, not the real SDK: the click request RequestBuilder fills
// from an offer.
package com.tools.athene;

public class AdRequest {
    private String mSessionId;
    private String mAdId;
    private String mId;
    private String mCreativeId;
    private String mLandingPage;
    private String mBannerUrl;
    private String mIconUrl;
    private int mCreativeType;
    private int mPackageType;
    private long mExpireTime;
    private String[] mImpressionTrackers;
    private String[] mClickTrackers;

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void setAdId(String adId) {
        mAdId = adId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setCreativeId(String creativeId) {
        mCreativeId = creativeId;
    }

    public void setLandingPage(String landingPage) {
        mLandingPage = landingPage;
    }

    public String getLandingPage() {
        return mLandingPage;
    }

    public void setBannerUrl(String bannerUrl) {
        mBannerUrl = bannerUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public void setCreativeType(int creativeType) {
        mCreativeType = creativeType;
    }

    public int getCreativeType() {
        return mCreativeType;
    }

    public void setPackageType(int packageType) {
        mPackageType = packageType;
    }

    public void setExpireTime(long expireTime) {
        mExpireTime = expireTime;
    }

    public void setImpressionTrackers(String[] impressionTrackers) {
        mImpressionTrackers = impressionTrackers;
    }

    public void setClickTrackers(String[] clickTrackers) {
        mClickTrackers = clickTrackers;
    }
}
