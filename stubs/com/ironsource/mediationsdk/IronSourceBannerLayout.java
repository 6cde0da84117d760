// Stand-in for IronSource (com.ironsource.mediationsdk), not the real SDK: the view a banner loads
// into (IronSource.createBanner / loadBanner / destroyBanner).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private BannerListener mBannerListener;
    private boolean mDestroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
    }

    public void setBannerListener(BannerListener listener) {
        mBannerListener = listener;
    }

    BannerListener getBannerListener() {
        return mBannerListener;
    }

    boolean isDestroyed() {
        return mDestroyed;
    }

    void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
