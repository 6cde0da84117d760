// Stand-in for Facebook Audience Network, not the real SDK: loads on the main looper ("nofill..."
// placements get NO_FILL) and plays through the stand-in AudienceNetworkActivity, which reports
// the impression and the completed video when it opens and the closing when it finishes.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private final Context mContext;
    private final String mPlacementId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;
    private boolean mLoaded;
    private boolean mDestroyed;

    public RewardedVideoAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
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
                if (mPlacementId.startsWith("nofill")) {
                    mListener.onError(RewardedVideoAd.this, AdError.NO_FILL);
                } else {
                    mLoaded = true;
                    mListener.onAdLoaded(RewardedVideoAd.this);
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
                    mListener.onLoggingImpression(RewardedVideoAd.this);
                    // The real SDK reports completion only once the video has played to its end;
                    // here nothing plays.
                    mListener.onRewardedVideoCompleted();
                }
            }

            @Override
            public void onClicked() {
                if (mListener != null) {
                    mListener.onAdClicked(RewardedVideoAd.this);
                }
            }

            @Override
            public void onClosed() {
                if (mListener != null) {
                    mListener.onRewardedVideoClosed();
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
