package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.base.BaseRewardedMediation;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class IronSourceRewardedAd extends BaseRewardedMediation {

    private static final String TAG = "Stark.Game.IronSourceRewarded";
    private static final boolean DEBUG = false;

    private AdLoadListener mAdLoadListener;
    private GameRewardAdListener mGameRewardAdListener;
    private static final String APP_KEY = "com.ironsource.sdk.appKey";
    private Handler mUIhandler = new Handler(Looper.getMainLooper());

    @Override
    public void init(Context context) {
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        final String appkey = AppUtils.getMetaDataString(activity.getApplicationContext(), APP_KEY);
        if (TextUtils.isEmpty(appkey)) {
            return;
        }
        IronSource.init(activity, appkey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.setConsent(StarkConsentSupport.isPersonalizedAdEnable());
        IronSource.setRewardedVideoListener(mRewardedVideoListener);
    }

    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

        /**
         * Invoked when the RewardedVideo ad view has opened.
         */
        @Override
        public void onRewardedVideoAdOpened() {
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGameRewardAdListener!= null) {
                        mGameRewardAdListener.onAdImpressed();
                    }
                }
            });

            GameAlexLogger.logAdShow(MediationSource.IRONSOURCE, AdType.REWARD);
        }

        /*** Invoked when RewardedVideo ad view is about to be closed.*/
        @Override
        public void onRewardedVideoAdClosed() {
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGameRewardAdListener != null) {
                        mGameRewardAdListener.onAdClosed();
                    }
                }
            });
            GameAlexLogger.logAdClose(MediationSource.IRONSOURCE, AdType.REWARD);

        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
        }

        /*** Invoked when the user has earned the reward.*/
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGameRewardAdListener != null) {
                        mGameRewardAdListener.onRewarded();
                    }
                }
            });
            GameAlexLogger.logAdReward(MediationSource.IRONSOURCE, AdType.REWARD);
        }

        @Override
        public void onRewardedVideoAdStarted() {
        }

        @Override
        public void onRewardedVideoAdEnded() {
        }

        /*** Invoked when the user clicks the video ad.*/
        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGameRewardAdListener != null) {
                        mGameRewardAdListener.onAdClicked();
                    }
                }
            });
            GameAlexLogger.logAdClick(MediationSource.IRONSOURCE, AdType.REWARD);
        }
    };


    @Override
    public void loadAd(Activity activity) {
    }

    @Override
    public boolean showAd() {
        mUIhandler.post(new Runnable() {
            @Override
            public void run() {
                IronSource.showRewardedVideo();
            }
        });
        return true;
    }

    @Override
    public boolean isAdReady() {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void setAdLoaderListener(AdLoadListener listener) {
        this.mAdLoadListener = listener;
    }

    @Override
    public void setAdListener(GameRewardAdListener gameRewardAdListener) {
        this.mGameRewardAdListener = gameRewardAdListener;
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        initWithActivity(activity);
    }

    @Override
    public void onMainActivityStart(Activity activity) {
    }

    @Override
    public void onMainActivityResume(Activity activity) {
    }

    @Override
    public void onMainActivityPause(Activity activity) {
    }


    @Override
    public void onMainActivityDestroy(Activity activity) {
    }
}
