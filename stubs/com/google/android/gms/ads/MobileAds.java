// Stand-in for Google AdMob, not the real SDK: one shared rewarded video that loads on the main
// looper ("nofill..." ad units get ERROR_CODE_NO_FILL) and, when shown, reports opened, the reward
// (type from the ad unit id) and closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    private static RewardedVideoAd sRewardedVideoAd;

    public static void initialize(Context context, String applicationId) {
        // The stand-in needs no application id or set-up.
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (sRewardedVideoAd == null) {
            sRewardedVideoAd = new SharedRewardedVideoAd();
        }
        return sRewardedVideoAd;
    }

    private static class SharedRewardedVideoAd implements RewardedVideoAd {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener mListener;
        private String mLoadedAdUnitId;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            mListener = listener;
        }

        @Override
        public void loadAd(final String adUnitId, AdRequest adRequest) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adUnitId.startsWith("nofill")) {
                        mLoadedAdUnitId = null;
                        if (mListener != null) {
                            mListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                        }
                        return;
                    }
                    mLoadedAdUnitId = adUnitId;
                    if (mListener != null) {
                        mListener.onRewardedVideoAdLoaded();
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return mLoadedAdUnitId != null;
        }

        @Override
        public void show() {
            if (mLoadedAdUnitId == null) {
                return;
            }
            final String adUnitId = mLoadedAdUnitId;
            mLoadedAdUnitId = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener == null) {
                        return;
                    }
                    // The real SDK also reports the video starting and completing as it plays;
                    // here onRewardedVideoStarted and onRewardedVideoCompleted are never called.
                    mListener.onRewardedVideoAdOpened();
                    mListener.onRewarded(new RewardItem() {
                        @Override
                        public String getType() {
                            return "coins_" + adUnitId;
                        }

                        @Override
                        public int getAmount() {
                            // A constant amount, where the real SDK takes the reward from the ad
                            // unit's settings.
                            return 10;
                        }
                    });
                    mListener.onRewardedVideoAdClosed();
                }
            });
        }

        @Override
        public void pause(Context context) {
            // Nothing plays in the stand-in, so there is nothing to pause or resume.
        }

        @Override
        public void resume(Context context) {
        }
    }
}
