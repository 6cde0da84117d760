/*
 * Loads reward video ads for one strategy type and keeps that strategy's slot in RewardAdCache
 * topped up. loadAd runs only when there is a context, the strategy is enabled, its cache is not
 * full and no earlier load is still running. It then reads the position id, strategy and unit id
 * from AdParamUnit and builds a RewardVideoAd. A loaded ad is wrapped and enqueued on the main
 * looper, and loading repeats until the cache is full. A failed load hands off to
 * LoadRetryStrategy, which calls back into loadAd as a retry.
 */
package org.galvalor.stark.game.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.game.ads.base.GameRewardWrapperAd;
import org.galvalor.stark.game.ads.cache.RewardAdCache;
import org.galvalor.stark.game.ads.common.AdParamUnit;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.LoadRetryStrategy;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.base.IRetryLoadListener;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.common.StarkGameConfig;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.AdStrategyUtils;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.RewardAdListener;
import org.galvalor.stark.openapi.RewardAdOptions;
import org.galvalor.stark.openapi.RewardVideoAd;

/**
 * 仅对RewardVideoAd的底层服务
 * 加载成功的广告放入RewardAdCache，
 * AdLoadListener接口 转发加载成功与失败
 */

public class RewardAdLoader {

    private static final String TAG = "Stark.Game.RewardAdLoader";
    private static final boolean DEBUG = false;
    /**
     * Chooses the AdParamUnit settings, the cache slot and the retry ad type this loader works
     * with.
     */
    private StrategyType strategyType;
    /**
     * Ad of the latest attempt; checkLoadReward reads it to avoid starting a second load while
     * this one runs.
     */
    private RewardVideoAd rewardVideoAd;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Retry state for this loader's ad type, advanced on failures and reset on success.
     */
    private LoadRetryStrategy mLoadRetryStrategy = new LoadRetryStrategy();

    private String rewardAdLoaderTag;

    private long rewardAdLoadTime;
    private long rewardAdFailTime;
    private long rewardAdLoadedTime;

    private AdLoadListener mAdLoadListener;

    public void setAdLoadListener(AdLoadListener adLoadListener) {
        this.mAdLoadListener = adLoadListener;
    }

    public RewardAdLoader(StrategyType type) {
        this.strategyType = type;
    }

    /**
     * When singleAdsInfo is non-null it describes an ad just shown, and it is appended to the
     * cached-ads info given to the new ad's options.
     */
    public void loadAd(final LoadType loadType, final SingleAdsInfo singleAdsInfo) {
        if (!checkLoadReward()) {
            return;
        }

        // Logged only after the gate passes, so skipped calls leave no load record.
        GameAlexLogger.logAdLoad(strategyType, loadType, MediationSource.STARK, AdType.REWARD);

        final String rewardAdPositionId = AdParamUnit.getRewardAdPositionId(strategyType);
        if (TextUtils.isEmpty(rewardAdPositionId)) {
            // Bad config is logged as a fill with the invalid-parameter code and zero duration,
            // then reported as a failure; no retry is scheduled on this path.
            GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK,
                    AdType.REWARD, AdErrorCode.NETWORK_INVALID_PARAMETER.code, 0l);
            if (mAdLoadListener != null) {
                mAdLoadListener.onAdFail(AdErrorCode.NETWORK_INVALID_PARAMETER.toString());
            }
            return;
        }

        String rewardAdStartegy = AdParamUnit.getRewardAdDefaultStrategy(strategyType);
        // For LOW, the default strategy is passed through AdStrategyUtils.collisionForAdStrategy
        // together with HIGH's default, while HIGH uses its own default unchanged.
        if (strategyType.equals(StrategyType.LOW)) {
            rewardAdStartegy = AdStrategyUtils.collisionForAdStrategy(rewardAdStartegy, AdParamUnit.getRewardAdDefaultStrategy(StrategyType.HIGH));
        }

        final String rewardAdUnitId = AdParamUnit.getRewardUnitId(strategyType);
        if (TextUtils.isEmpty(rewardAdUnitId)) {
            GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK,
                    AdType.REWARD, AdErrorCode.NETWORK_INVALID_PARAMETER.code, 0l);

            if (mAdLoadListener != null) {
                mAdLoadListener.onAdFail(AdErrorCode.NETWORK_INVALID_PARAMETER.toString());
            }
            return;
        }

        // The shown ad's info, if any, is added to the list returned by the cache before the list
        // goes into the options.
        ArrayList<SingleAdsInfo> cacheAdsInfo = RewardAdCache.getInstance()
                .getCachedAdsInfo();

        if (singleAdsInfo != null) {
            cacheAdsInfo.add(singleAdsInfo);
        }

        rewardVideoAd = new RewardVideoAd.Builder(StarkContext.sContext, rewardAdUnitId, rewardAdPositionId)
                .withRewardOptions(new RewardAdOptions
                        .Builder()
                        .setDefaultStrategy(rewardAdStartegy)
                        .setGameAdCacheType(cacheAdsInfo)
                        .build())
                .build();
        rewardVideoAd.setAdListener(new RewardAdListener() {
            @Override
            public void onAdFail(AdErrorCode errorCode) {
                rewardAdFailTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK,
                        AdType.REWARD, errorCode.code, TimeUtil.getTakeTime(rewardAdLoadTime, rewardAdFailTime));
                if (mAdLoadListener != null) {
                    mAdLoadListener.onAdFail(errorCode.toString());
                }

                // Every failure, including one from a retry, asks LoadRetryStrategy to schedule
                // another attempt.
                afterFailRetryLoad();
            }

            @Override
            public void onAdLoaded(final RewardVideoAd rewardVideoAd) {

                // Wrapping and enqueueing run on the main looper; the wrapper carries the load
                // type and strategy so that show-time logs can report them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rewardVideoAd != null) {
                            GameRewardWrapperAd rewardWrapperAd = new GameRewardWrapperAd();
                            rewardWrapperAd.setRewardVideoAd(rewardVideoAd);
                            rewardWrapperAd.setLoadType(loadType);
                            rewardWrapperAd.setStrategyType(strategyType);

                            RewardAdCache.getInstance()
                                    .enqueuedAd(AdType.REWARD, strategyType, rewardWrapperAd);

                            // Refills until this strategy's cache is full. Each further load
                            // passes through checkLoadReward again, which stops the chain once
                            // isEnoughCache is true.
                            boolean isEnoughCache = RewardAdCache.getInstance().isEnoughCache(strategyType);
                            if (!isEnoughCache) {
                                loadAd(LoadType.NORMAL, null);
                            }
                        }
                    }
                });

                // Logging and the success callback run here rather than in the posted task, so the
                // cache is not guaranteed to hold this ad when onAdLoadSuccess is called.
                rewardAdLoadedTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK,
                        AdType.REWARD, StarkGameConfig.AD_LOAD_SUCCESS_CODE, TimeUtil.getTakeTime(rewardAdLoadTime, rewardAdLoadedTime));
                // A success resets the retry config for this ad type through LoadRetryStrategy.
                afterSuccessResetConfig();

                if (mAdLoadListener != null) {
                    mAdLoadListener.onAdLoadSuccess();
                }
            }
        });

        // Recorded before load(), which may answer at once. The fill logs measure from this value.
        rewardAdLoadTime = SystemClock.elapsedRealtime();
        rewardVideoAd.load();
    }

    /**
     * Gate for loadAd: false when there is no context, the strategy is disabled, its cache is
     * already full, or the previous ad is still loading.
     */
    private boolean checkLoadReward() {
        if (StarkContext.sContext == null) {
            return false;
        }

        boolean isRewardAdEnable = AdParamUnit.getRewardAdEnable(strategyType);

        if (!isRewardAdEnable) {
            return false;
        }

        boolean isCached = RewardAdCache.getInstance().isEnoughCache(strategyType);

        if (isCached) {
            return false;
        }

        if (rewardVideoAd != null && rewardVideoAd.isLoading()) {
            return false;
        }

        return true;
    }

    /**
     * The reload is posted to the main looper and tagged RETRY, so its logs are distinct from
     * those of normal loads.
     */
    private void afterFailRetryLoad() {
        if (mLoadRetryStrategy != null) {
            mLoadRetryStrategy.startRetryLoad(StarkContext.sContext, getAdtype(), new IRetryLoadListener() {
                @Override
                public void retryLoad() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            RewardAdLoader.this.loadAd(LoadType.RETRY, null);
                        }
                    });
                }
            });
        }
    }

    private void afterSuccessResetConfig() {
        if (mLoadRetryStrategy != null) {
            mLoadRetryStrategy.resetConfigAfterLoadSuccess(StarkContext.sContext, getAdtype());
        }
    }

    // retry strategy ad type: 1000 for high, 1001 for low
    private int getAdtype() {
        return strategyType == StrategyType.HIGH ? StarkGameConfig.TYPE_REWARD_AD_HIGH
                : StarkGameConfig.TYPE_REWARD_AD_LOW;
    }
}
