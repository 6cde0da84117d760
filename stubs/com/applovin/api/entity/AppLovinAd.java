// Stand-in for the AppLovin native API, not the real SDK: one loaded native ad's texts and urls.
package com.applovin.api.entity;

public class AppLovinAd {
    private final String mTitle;
    private final String mText;
    private final String mCallToAction;
    private final String mIconUrl;
    private final String mBannerUrl;
    private final String mClickUrl;

    public AppLovinAd(String title, String text, String callToAction, String iconUrl, String bannerUrl,
                      String clickUrl) {
        mTitle = title;
        mText = text;
        mCallToAction = callToAction;
        mIconUrl = iconUrl;
        mBannerUrl = bannerUrl;
        mClickUrl = clickUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public String getClickUrl() {
        return mClickUrl;
    }
}
