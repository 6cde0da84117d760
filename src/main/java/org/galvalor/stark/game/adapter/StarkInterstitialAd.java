/*
 * Adapts Stark interstitials to BaseInterstitialMediation with two InterstitialLoader instances,
 * one per StrategyType, sharing a private RewardAdCache rather than the rewarded singleton. loadAd
 * asks both loaders; each builds a fresh InterstitialWrapperAd from AdParamUnit parameters, a
 * loaded ad is wrapped and queued on the main thread, and a failure goes to that loader's
 * LoadRetryStrategy. showAd takes a queued ad and attaches an event listener that forwards to the
 * game's GameInterstitialAdListener and logs, and the impression event starts the next loads. The
 * game's AdLoadListener hears the results of both tiers.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.base.GameInterstitialWrapperAd;
import org.galvalor.stark.game.ads.cache.RewardAdCache;
import org.galvalor.stark.game.ads.common.AdParamUnit;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.LoadRetryStrategy;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.base.BaseInterstitialMediation;
import org.galvalor.stark.game.base.IRetryLoadListener;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.common.StarkGameConfig;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.AdStrategyUtils;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.InterstitialAdOptions;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperAdListener;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;

/**
 * Interstitials through Stark: a HIGH and a LOW loader, each filling its own queue here with
 * GameInterstitialWrapperAd around InterstitialWrapperAd. A HIGH ad is shown before a LOW one, and
 * an impression refills both. A failed load is retried (LoadRetryStrategy, types 2000/2001).
 */
public class StarkInterstitialAd extends BaseInterstitialMediation {

    private static final String TAG = "Stark.Game.StarkInterstitialAd";
    private static final boolean DEBUG = false;

    /**
     * Main-looper handler: enqueuing a loaded ad and every retry run on the UI thread, so
     * follow-up loads start there too.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shared by both tiers, so one loadAd can yield two callbacks, for example a HIGH failure
     * alongside a LOW success.
     */
    private AdLoadListener mAdLoadListener;
    private GameInterstitialAdListener mInterstitialEventListener;

    /**
     * Its own instance, apart from RewardAdCache.getInstance used for rewarded ads; a loader stops
     * requesting once its tier holds CACHE_SIZE (1) valid ads.
     */
    private final RewardAdCache mCache = new RewardAdCache();

    private final InterstitialLoader mHighLoader = new InterstitialLoader(StrategyType.HIGH);
    private final InterstitialLoader mLowLoader = new InterstitialLoader(StrategyType.LOW);

    @Override
    public void init(Context context) {
    }

    @Override
    public void initWithActivity(Activity activity) {
    }

    @Override
    public void loadAd(Activity activity) {
        // The activity is unused; null means no extra source is excluded from these requests.
        handleLoadInterstitial(null);
    }

    /**
     * Both loaders are asked every time. Each one skips itself when it is switched off, its queue
     * is full or it is already loading.
     */
    private void handleLoadInterstitial(SingleAdsInfo singleAdsInfo) {
        mHighLoader.loadAd(LoadType.NORMAL, singleAdsInfo);
        mLowLoader.loadAd(LoadType.NORMAL, singleAdsInfo);
    }

    /**
     * Shows the oldest valid HIGH ad, else the oldest valid LOW one; false when there is none.
     */
    @Override
    public boolean showAd() {
        GameBaseWrapperAd wrapperAd = mCache.dequeueAd(StrategyType.HIGH);
        if (wrapperAd == null) {
            wrapperAd = mCache.dequeueAd(StrategyType.LOW);
        }
        if (wrapperAd == null) {
            return false;
        }
        // Attached at show time, so events are logged with the tier and load type of the ad
        // actually shown; the cast relies on every queued entry here wrapping an
        // InterstitialWrapperAd.
        setInterstitialEventListener(wrapperAd);
        wrapperAd.show();
        return true;
    }

    @Override
    public boolean isAdReady() {
        // True when either tier holds a valid ad; expired or unloaded ads are discarded first, so
        // a cache that reported ready earlier can now report false.
        return mCache.isCachedValidAds();
    }

    @Override
    public void setAdLoaderListener(AdLoadListener listener) {
        mAdLoadListener = listener;
    }

    @Override
    public void setAdListener(GameInterstitialAdListener listener) {
        mInterstitialEventListener = listener;
    }

    private void setInterstitialEventListener(final GameBaseWrapperAd wrapperAd) {
        ((InterstitialWrapperAd) wrapperAd.getAd()).setEventListener(new InterstitialWrapperEventListener() {
            @Override
            public void onAdImpressed() {
                if (mInterstitialEventListener != null) {
                    mInterstitialEventListener.onAdImpressed();
                }
                GameAlexLogger.logAdShow(wrapperAd.getStrategyType(), wrapperAd.getLoadType(),
                        MediationSource.STARK, AdType.INTERSTITIAL);

                // An impression refills both queues; a shown singleton ad is skipped by the
                // next request.
                handleLoadInterstitial(AdStrategyUtils.filterSingleAd(wrapperAd));
            }

            @Override
            public void onAdClicked() {
                if (mInterstitialEventListener != null) {
                    mInterstitialEventListener.onAdClicked();
                }
                GameAlexLogger.logAdClick(wrapperAd.getStrategyType(), wrapperAd.getLoadType(),
                        MediationSource.STARK, AdType.INTERSTITIAL);
            }

            @Override
            public void onAdClosed() {
                if (mInterstitialEventListener != null) {
                    mInterstitialEventListener.onAdClosed();
                }
                GameAlexLogger.logAdClose(wrapperAd.getStrategyType(), wrapperAd.getLoadType(),
                        MediationSource.STARK, AdType.INTERSTITIAL);
            }
        });
    }

    /**
     * Loads the interstitials of one tier: its position id, unit id, default strategy, switch,
     * queue and retry type come from the StrategyType.
     */
    private class InterstitialLoader {
        private final StrategyType strategyType;
        /**
         * The latest ad this loader built; its isLoading state keeps each tier to one load in
         * flight, and each new load replaces it.
         */
        private InterstitialWrapperAd interstitialWrapperAd;
        /**
         * Retry state for this tier alone, keyed by getAdtype.
         */
        private LoadRetryStrategy mLoadRetryStrategy = new LoadRetryStrategy();
        /**
         * elapsedRealtime when load() was called, used for the fill durations in both callbacks.
         */
        private long interAdLoadTime;

        InterstitialLoader(StrategyType strategyType) {
            this.strategyType = strategyType;
        }

        void loadAd(final LoadType loadType, SingleAdsInfo singleAdsInfo) {
            // A skipped load logs nothing and calls no listener.
            if (!checkLoadInterstitial()) {
                return;
            }

            GameAlexLogger.logAdLoad(strategyType, loadType, MediationSource.STARK, AdType.INTERSTITIAL);

            String positionId = AdParamUnit.getInterstitialAdPositionId(strategyType);
            String unitId = AdParamUnit.getInterstitialUnitId(strategyType);
            if (TextUtils.isEmpty(positionId) || TextUtils.isEmpty(unitId)) {
                // Missing ids log an invalid-parameter fill with zero duration and tell the
                // listener, but schedule no retry, so the tier stays idle until the next loadAd.
                GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK,
                        AdType.INTERSTITIAL, AdErrorCode.NETWORK_INVALID_PARAMETER.code, 0L);
                if (mAdLoadListener != null) {
                    mAdLoadListener.onAdFail(AdErrorCode.NETWORK_INVALID_PARAMETER.toString());
                }
                return;
            }

            // The LOW tier leaves out the sources of the HIGH default strategy.
            String strategy = AdParamUnit.getInterstitialAdDefaultStrategy(strategyType);
            if (strategyType == StrategyType.LOW) {
                strategy = AdStrategyUtils.collisionForAdStrategy(strategy,
                        AdParamUnit.getInterstitialAdDefaultStrategy(StrategyType.HIGH));
            }

            // getCachedAdsInfo builds a new list, so adding the shown ad's info below does not
            // change the cache.
            ArrayList<SingleAdsInfo> cacheAdsInfo = mCache.getCachedAdsInfo();
            if (singleAdsInfo != null) {
                cacheAdsInfo.add(singleAdsInfo);
            }

            // A new wrapper on every load; a previously loaded one lives on only in the cache.
            interstitialWrapperAd = new InterstitialWrapperAd.Builder(StarkContext.sContext, unitId, positionId)
                    .withInterstitialOptions(new InterstitialAdOptions.Builder()
                            .setDefaultStrategy(strategy)
                            .setGameAdCacheType(cacheAdsInfo)
                            .build())
                    .build();
            // The listener is attached before load() is called, so a result reported during load()
            // already finds it.
            interstitialWrapperAd.setAdListener(new InterstitialWrapperAdListener() {
                @Override
                public void onAdFail(AdErrorCode errorCode) {
                    GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.INTERSTITIAL,
                            errorCode.code, TimeUtil.getTakeTime(interAdLoadTime, SystemClock.elapsedRealtime()));
                    if (mAdLoadListener != null) {
                        mAdLoadListener.onAdFail(errorCode.toString());
                    }
                    // Retry is scheduled after the failure is logged and reported.
                    afterFailRetryLoad();
                }

                @Override
                public void onAdLoaded(final InterstitialWrapperAd ad) {
                    // Only the enqueue is posted; the logging, retry reset and listener call below
                    // run at once on the callback thread, ahead of it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ad != null) {
                                GameInterstitialWrapperAd wrapperAd = new GameInterstitialWrapperAd();
                                wrapperAd.setInterstitialWrapperAd(ad);
                                wrapperAd.setLoadType(loadType);
                                wrapperAd.setStrategyType(strategyType);
                                mCache.enqueuedAd(AdType.INTERSTITIAL, strategyType, wrapperAd);

                                // With CACHE_SIZE 1 the tier is full after this one ad and no
                                // chained load follows; a larger size would keep loading until the
                                // queue reached it.
                                if (!mCache.isEnoughCache(strategyType)) {
                                    loadAd(LoadType.NORMAL, null);
                                }
                            }
                        }
                    });

                    GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.INTERSTITIAL,
                            StarkGameConfig.AD_LOAD_SUCCESS_CODE,
                            TimeUtil.getTakeTime(interAdLoadTime, SystemClock.elapsedRealtime()));
                    // A success resets this tier's retry state, so the next failure starts the
                    // retry sequence afresh.
                    mLoadRetryStrategy.resetConfigAfterLoadSuccess(StarkContext.sContext, getAdtype());
                    if (mAdLoadListener != null) {
                        mAdLoadListener.onAdLoadSuccess();
                    }
                }
            });

            // Timestamp taken last, right before the request starts.
            interAdLoadTime = SystemClock.elapsedRealtime();
            interstitialWrapperAd.load();
        }

        /**
         * False, with no callback, when the context is missing, the tier is switched off, its
         * queue is full or its ad is still loading.
         */
        private boolean checkLoadInterstitial() {
            // StarkContext.sContext is also needed to build the ad and drive retries, so nothing
            // proceeds without it.
            if (StarkContext.sContext == null) {
                return false;
            }
            if (!AdParamUnit.getInterstitialAdEnable(strategyType)) {
                return false;
            }
            if (mCache.isEnoughCache(strategyType)) {
                return false;
            }
            // A loader that has built no ad yet, or whose last ad finished loading, may start a
            // new one.
            return interstitialWrapperAd == null || !interstitialWrapperAd.isLoading();
        }

        private void afterFailRetryLoad() {
            // The retry is posted to the main thread and goes through checkLoadInterstitial again,
            // so a tier that filled up or was switched off in the meantime does not load; RETRY
            // marks it in the logs.
            mLoadRetryStrategy.startRetryLoad(StarkContext.sContext, getAdtype(), new IRetryLoadListener() {
                @Override
                public void retryLoad() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InterstitialLoader.this.loadAd(LoadType.RETRY, null);
                        }
                    });
                }
            });
        }

        // retry strategy ad type: 2000 for high, 2001 for low
        private int getAdtype() {
            return strategyType == StrategyType.HIGH ? StarkGameConfig.TYPE_INTERSTITIAL_AD_HIGH
                    : StarkGameConfig.TYPE_INTERSTITIAL_AD_LOW;
        }
    }
}
