/*
 * Holds one high and one low RewardAdLoader and gives the game its reward ad calls on top of them.
 * A load from the game checks the cloud switch, then asks both loaders to refill their cache
 * slots. Showing takes the high-strategy ad first and falls back to the low one. Each shown ad
 * gets an event listener that forwards reward, close, impression and click events to the game
 * listener and logs them. An impression also starts a new load of both strategies, carrying info
 * about the shown ad. Load and show work is posted to the main looper.
 */
package org.galvalor.stark.game.ads.reward;

import android.os.Handler;
import android.os.Looper;

import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.cache.RewardAdCache;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.AdStrategyUtils;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.RewardVideoEventListener;

public class RewardAdManager {

    private static final String TAG = "Stark.Game.RewardAdManager";
    private static final boolean DEBUG = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    public static volatile RewardAdManager INSTANCE;
    /**
     * Loaders built once in the constructor, one per strategy; each keeps its own loading state
     * and retry config.
     */
    private RewardAdLoader rewardHighAdLoader;
    private RewardAdLoader rewardLowAdLoader;

    /**
     * Game listener for events of the ad being shown; it must be set before showRewardAd for
     * callbacks to reach the game.
     */
    private GameRewardAdListener rewardAdListener;

    private RewardAdManager() {
        rewardHighAdLoader = new RewardAdLoader(StrategyType.HIGH);
        rewardLowAdLoader = new RewardAdLoader(StrategyType.LOW);
    }

    public static RewardAdManager getInstance() {
        if (INSTANCE == null) {
            synchronized (RewardAdManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RewardAdManager();
                }
            }
        }
        return INSTANCE;
    }

    public void setRewardAdListener(GameRewardAdListener listener) {
        this.rewardAdListener = listener;
    }

    /**
     * Both loaders report to the same listener, so it hears success and failure from each strategy
     * and cannot tell them apart from the call alone.
     */
    public void setRewardAdLoadListener(AdLoadListener listener) {
        if (rewardHighAdLoader != null) {
            rewardHighAdLoader.setAdLoadListener(listener);
        }

        if (rewardLowAdLoader != null) {
            rewardLowAdLoader.setAdLoadListener(listener);
        }
    }

    /**
     * The cloud switch is checked only here; each loader still applies its own enable flag, cache
     * check and in-progress check.
     */
    public void loadRewardAd() {
        boolean isRewardAdEnable = StarkAdCloudProp.getInstance().isRewardAdEnable();
        if (!isRewardAdEnable) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                handleLoadRewarded(null);
            }
        });
    }

    /**
     * High is asked before low, and each loader decides on its own whether to start, so one call
     * may start zero, one or two loads.
     */
    private void handleLoadRewarded(SingleAdsInfo singleAdsInfo) {

        if (rewardHighAdLoader != null) {
            rewardHighAdLoader.loadAd(LoadType.NORMAL, singleAdsInfo);
        }

        if (rewardLowAdLoader != null) {
            rewardLowAdLoader.loadAd(LoadType.NORMAL, singleAdsInfo);
        }
    }

    /**
     * Asks RewardAdCache without naming a strategy, unlike the per-strategy checks the loaders
     * use.
     */
    public boolean isRewardAdReady() {
        return RewardAdCache.getInstance().isCachedValidAds();
    }

    /**
     * There is no readiness check here: with both cache slots empty, the posted task does nothing
     * and the listener gets no callback.
     */
    public void showRewardAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GameBaseWrapperAd rewardWrapperAd = RewardAdCache.getInstance()
                        .dequeueAd(StrategyType.HIGH);
                if (rewardWrapperAd == null) {
                    rewardWrapperAd = RewardAdCache.getInstance()
                            .dequeueAd(StrategyType.LOW);
                }

                if (rewardWrapperAd != null) {
                    // The listener is attached at show time, so this wrapper's strategy and load
                    // type appear in the event logs.
                    setRewardedAdEventListener(rewardWrapperAd);
                    rewardWrapperAd.show();
                }
            }
        });
    }

    /**
     * The cast holds for wrappers enqueued by RewardAdLoader, each of which wraps a RewardVideoAd.
     */
    private void setRewardedAdEventListener(final GameBaseWrapperAd rewardWrapperAd) {
        ((RewardVideoAd) rewardWrapperAd.getAd()).setRewardAdEventListener(new RewardVideoEventListener() {
                                                                             @Override
                                                                             public void onRewarded(RewardTerm rewardTerm) {
                                                                                 if (rewardAdListener != null) {
                                                                                     rewardAdListener.onRewarded();
                                                                                 }

                                                                                 GameAlexLogger.logAdReward(rewardWrapperAd.getStrategyType(),
                                                                                         rewardWrapperAd.getLoadType(), MediationSource.STARK, AdType.REWARD);
                                                                             }

                                                                             @Override
                                                                             public void onAdClosed() {
                                                                                 if (rewardAdListener != null) {
                                                                                     rewardAdListener.onAdClosed();
                                                                                 }

                                                                                 GameAlexLogger.logAdClose(rewardWrapperAd.getStrategyType(),
                                                                                         rewardWrapperAd.getLoadType(), MediationSource.STARK, AdType.REWARD);
                                                                             }

                                                                             @Override
                                                                             public void onAdImpressed() {
                                                                                 if (rewardAdListener != null) {
                                                                                     rewardAdListener.onAdImpressed();
                                                                                 }

                                                                                 GameAlexLogger.logAdShow(rewardWrapperAd.getStrategyType(),
                                                                                         rewardWrapperAd.getLoadType(), MediationSource.STARK, AdType.REWARD);

                                                                                 // The impression triggers the refill. The shown ad's
                                                                                 // info is filtered from the wrapper and passed to
                                                                                 // both loaders, which add it to the cached-ads info
                                                                                 // of their next request.
                                                                                 SingleAdsInfo singleAdsInfo = AdStrategyUtils.filterSingleAd(rewardWrapperAd);
                                                                                 handleLoadRewarded(singleAdsInfo);
                                                                             }

                                                                             @Override
                                                                             public void onAdClicked() {
                                                                                 if (rewardAdListener != null) {
                                                                                     rewardAdListener.onAdClicked();
                                                                                 }

                                                                                 GameAlexLogger.logAdClick(rewardWrapperAd.getStrategyType(), rewardWrapperAd.getLoadType(), MediationSource.STARK, AdType.REWARD);
                                                                             }
                                                                         }
        );
    }


}
