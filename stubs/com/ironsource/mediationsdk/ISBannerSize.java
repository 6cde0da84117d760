// Stand-in for IronSource (com.ironsource.mediationsdk), not the real SDK: the banner size.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();

    private ISBannerSize() {
    }
}
