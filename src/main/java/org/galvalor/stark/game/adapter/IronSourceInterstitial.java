package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.base.BaseInterstitialMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class IronSourceInterstitial extends BaseInterstitialMediation {

    private static final String TAG = "Stark.Game.IronSourceInterstitial";
    private static final boolean DEBUG = false;

    private AdLoadListener mAdLoadListener;
    private GameInterstitialAdListener mInterstitialEventListener;
    private static final String APP_KEY = "com.ironsource.sdk.appKey";
    private Handler mUIhandler = new Handler(Looper.getMainLooper());

    InterstitialListener mInterstitialListener = new InterstitialListener() {

    /**
     * Invoked when the interstitial ad has been loaded successfully.
     */
        @Override
        public void onInterstitialAdReady() {
            interAdLoadedTime = SystemClock.elapsedRealtime();
            long duration = TimeUtil.getTakeTime(interAdLoadTime,interAdLoadedTime);
            GameAlexLogger.logAdFill(MediationSource.IRONSOURCE, AdType.INTERSTITIAL, AdErrorCode.RESULT_0K.code,duration);
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdLoadListener != null) {
                        mAdLoadListener.onAdLoadSuccess();
                    }
                }
            });
        }

    /**
     * Invoked when the interstitial load has FAILED.
     *
     * @param ironSourceError - An object which represents the reason of load fail.
     */
        @Override
        public void onInterstitialAdLoadFailed(final IronSourceError ironSourceError) {
            if (ironSourceError.getErrorMessage() != null) {
                interAdFailTime = SystemClock.elapsedRealtime();
                long duration = TimeUtil.getTakeTime(interAdLoadTime, interAdFailTime);
                GameAlexLogger.logAdFill(MediationSource.IRONSOURCE, AdType.INTERSTITIAL,ironSourceError.getErrorMessage(),duration);
            }
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdLoadListener != null) {
                        mAdLoadListener.onAdFail(ironSourceError.getErrorMessage());
                    }
                }
            });
        }

    /**
     * Invoked when the Interstitial Ad Unit has opened. This is the impression indication.
     */
        @Override
        public void onInterstitialAdOpened() {
            GameAlexLogger.logAdShow(MediationSource.IRONSOURCE, AdType.INTERSTITIAL);
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialEventListener != null) {
                        mInterstitialEventListener.onAdImpressed();
                    }
                }
            });
        }

    /**
     * Invoked when the ad is closed; the next interstitial is loaded right away.
     */
        @Override
        public void onInterstitialAdClosed() {
            GameAlexLogger.logAdClose(MediationSource.IRONSOURCE, AdType.INTERSTITIAL);
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialEventListener != null) {
                        mInterstitialEventListener.onAdClosed();
                    }
                }
            });
            loadAd(null);
        }

    /**
     * Invoked when the interstitial ad failed to show.
     *
     * @param error - An object which represents the reason of showInterstitial failure.
     */
        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
        }

    /**
     * Invoked when end user clicked on the interstitial ad.
     */
        @Override
        public void onInterstitialAdClicked() {
            GameAlexLogger.logAdClick(MediationSource.IRONSOURCE, AdType.INTERSTITIAL);
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialEventListener != null) {
                        mInterstitialEventListener.onAdClicked();
                    }
                }
            });
        }

    /**
     * Invoked right before the Interstitial screen is about to open.
     */
        @Override
        public void onInterstitialAdShowSucceeded() {
        }
    };
    private long interAdLoadTime;
    private long interAdFailTime;
    private long interAdLoadedTime;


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
        IronSource.setInterstitialListener(mInterstitialListener);
    }

    @Override
    public void loadAd(Activity activity) {
        if(!isAdReady()){
            GameAlexLogger.logAdLoad(MediationSource.IRONSOURCE, AdType.INTERSTITIAL);
            interAdLoadTime = SystemClock.elapsedRealtime();
            IronSource.loadInterstitial();
        }
    }

    @Override
    public boolean showAd() {
        mUIhandler.post(new Runnable() {
            @Override
            public void run() {
                IronSource.showInterstitial();
            }
        });
        return true;
    }

    @Override
    public boolean isAdReady() {
        return IronSource.isInterstitialReady();
    }

    @Override
    public void setAdLoaderListener(AdLoadListener listener) {
        this.mAdLoadListener = listener;
    }

    @Override
    public void setAdListener(GameInterstitialAdListener listener) {
        mInterstitialEventListener = listener;
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        super.onMainActivityCreate(activity);
        init(StarkContext.sContext);
        initWithActivity(activity);
    }
}
