/*
 * Adapts a MoPub interstitial to the game layer's BaseInterstitialMediation. onMainActivityCreate
 * builds one MoPubInterstitial on the activity with the manifest's ad unit id, and loadAd starts a
 * load unless an ad is ready. The listener logs each stage and relays it to the load or event
 * listener on the main thread, and showAd queues show on the main thread. The MoPubInterstitial
 * instance is the only shared state, and its readiness decides whether loadAd and showAd act.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.base.BaseInterstitialMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.TimeUtil;

/**
 * Interstitials through MoPub, with the ad unit id from the manifest meta-data. The next one loads
 * when an ad is dismissed.
 */
public class MopubInterstitial extends BaseInterstitialMediation {

    private static final String TAG = "Stark.Game.MopubInterstitial";
    private static final boolean DEBUG = false;
    private static final String AD_UNIT_ID = "com.mopub.interstitial.adUnitId";

    /**
     * Main-thread handler used for listener callbacks and for show.
     */
    private Handler mUIhandler = new Handler(Looper.getMainLooper());
    private AdLoadListener mAdLoadListener;
    private GameInterstitialAdListener mInterstitialEventListener;
    private MoPubInterstitial mMoPubInterstitial;
    /**
     * Load start in elapsedRealtime; the fill log subtracts it from the time the load ends.
     */
    private long interAdLoadTime;

    private MoPubInterstitial.InterstitialAdListener mInterstitialListener = new MoPubInterstitial.InterstitialAdListener() {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            GameAlexLogger.logAdFill(MediationSource.MOPUB, AdType.INTERSTITIAL, AdErrorCode.RESULT_0K.code,
                    TimeUtil.getTakeTime(interAdLoadTime, SystemClock.elapsedRealtime()));
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdLoadListener != null) {
                        mAdLoadListener.onAdLoadSuccess();
                    }
                }
            });
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, final MoPubErrorCode errorCode) {
            // The error code's string form is what gets logged and passed to onAdFail.
            GameAlexLogger.logAdFill(MediationSource.MOPUB, AdType.INTERSTITIAL, errorCode.toString(),
                    TimeUtil.getTakeTime(interAdLoadTime, SystemClock.elapsedRealtime()));
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdLoadListener != null) {
                        mAdLoadListener.onAdFail(errorCode.toString());
                    }
                }
            });
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            GameAlexLogger.logAdShow(MediationSource.MOPUB, AdType.INTERSTITIAL);
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialEventListener != null) {
                        mInterstitialEventListener.onAdImpressed();
                    }
                }
            });
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            GameAlexLogger.logAdClick(MediationSource.MOPUB, AdType.INTERSTITIAL);
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialEventListener != null) {
                        mInterstitialEventListener.onAdClicked();
                    }
                }
            });
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            GameAlexLogger.logAdClose(MediationSource.MOPUB, AdType.INTERSTITIAL);
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialEventListener != null) {
                        mInterstitialEventListener.onAdClosed();
                    }
                }
            });
            // Starts the next load right after a dismiss so a later show has an ad; loadAd ignores
            // its activity argument, hence null.
            loadAd(null);
        }
    };

    @Override
    public void init(Context context) {
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // With no ad unit id the method returns before touching the current instance.
        String adUnitId = AppUtils.getMetaDataString(activity.getApplicationContext(), AD_UNIT_ID);
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        // An earlier instance is destroyed first, so only one MoPubInterstitial, bound to the
        // latest activity, stays alive.
        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.destroy();
        }
        mMoPubInterstitial = new MoPubInterstitial(activity, adUnitId);
        mMoPubInterstitial.setInterstitialAdListener(mInterstitialListener);
    }

    @Override
    public void loadAd(Activity activity) {
        // No instance, or an ad already ready, means no new load; this keeps the reload after a
        // dismiss from loading again while an ad is still ready.
        if (mMoPubInterstitial != null && !isAdReady()) {
            GameAlexLogger.logAdLoad(MediationSource.MOPUB, AdType.INTERSTITIAL);
            interAdLoadTime = SystemClock.elapsedRealtime();
            mMoPubInterstitial.load();
        }
    }

    @Override
    public boolean showAd() {
        if (!isAdReady()) {
            return false;
        }
        mUIhandler.post(new Runnable() {
            @Override
            public void run() {
                mMoPubInterstitial.show();
            }
        });
        // True means show was queued, not that the ad appeared; the shown callback reports the
        // impression.
        return true;
    }

    @Override
    public boolean isAdReady() {
        // Readiness comes from MoPub's own isReady, so no local loaded flag is kept.
        return mMoPubInterstitial != null && mMoPubInterstitial.isReady();
    }

    @Override
    public void setAdLoaderListener(AdLoadListener listener) {
        mAdLoadListener = listener;
    }

    @Override
    public void setAdListener(GameInterstitialAdListener listener) {
        mInterstitialEventListener = listener;
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // init is empty; initWithActivity does the setup.
        init(StarkContext.sContext);
        initWithActivity(activity);
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        if (mMoPubInterstitial != null) {
            // After this the field is null, so loadAd, showAd and isAdReady do nothing until the
            // next onMainActivityCreate.
            mMoPubInterstitial.destroy();
            mMoPubInterstitial = null;
        }
    }
}
