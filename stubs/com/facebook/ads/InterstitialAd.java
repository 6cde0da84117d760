// Stand-in for Facebook Audience Network, not the real SDK: loads on the main looper ("nofill..."
// placements get NO_FILL) and shows through the stand-in AudienceNetworkActivity.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Context mContext;
    private final String mPlacementId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener mListener;
    private boolean mLoaded;
    private boolean mDestroyed;

    public InterstitialAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    @Override
    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no listener the ad never loads here, unlike the real SDK, which loads
                // without one.
                if (mListener == null) {
                    return;
                }
                // Fill comes from the placement id's text here, not from the ad server as in the
                // real SDK.
                if (mPlacementId.startsWith("nofill")) {
                    mListener.onError(InterstitialAd.this, AdError.NO_FILL);
                } else {
                    mLoaded = true;
                    mListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        AudienceNetworkActivity.show(mContext, new AudienceNetworkActivity.Host() {
            @Override
            public void onShown() {
                if (mListener != null) {
                    mListener.onInterstitialDisplayed(InterstitialAd.this);
                    mListener.onLoggingImpression(InterstitialAd.this);
                }
            }

            @Override
            public void onClicked() {
                if (mListener != null) {
                    mListener.onAdClicked(InterstitialAd.this);
                }
            }

            @Override
            public void onClosed() {
                if (mListener != null) {
                    mListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    @Override
    public boolean isAdInvalidated() {
        return mDestroyed;
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
    }
}
