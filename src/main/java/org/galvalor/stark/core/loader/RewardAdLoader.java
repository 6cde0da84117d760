/*
 * Reward-type loader: it reports TYPE_REWARD, ignores config changes, builds its group loader with
 * RewardRequestParameter as the parameter factory, and turns a loaded wrapper into the
 * RewardVideoAd it was given.
 */
package org.galvalor.stark.core.loader;

import android.content.Context;

import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.RewardAdOptions;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * Rewarded-video factory: fills the RewardVideoAd that created it with the loaded reward ad.
 */
public class RewardAdLoader extends AdLoaderFactory {

    /**
     * Set through setRewardVideoAd, and it must be set before toWrapperAd runs, because that
     * method dereferences it.
     */
    private RewardVideoAd rewardVideoAd;

    public RewardAdLoader(Context context, String unitId, String adPositionId, RewardAdOptions options) {
        super(context, adPositionId, unitId, options);
    }

    public void setRewardVideoAd(RewardVideoAd rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }

    @Override
    public StarkAdType getAdType() {
        return StarkAdType.TYPE_REWARD;
    }

    @Override
    public void onConfigChanged(AdRequestConfig requestConfig) {
    }

    @Override
    public BaseWrapperAd toWrapperAd(BaseStaticaAdsWrapper wrapper) {
        // The same RewardVideoAd instance is returned for each wrapper, now holding that wrapper's
        // static reward ad.
        rewardVideoAd.setBaseStaticRewardAd(wrapper.mStaticRewardVideoAd);
        return rewardVideoAd;
    }

    @Override
    public AbstractSequentialAdLoader createLoader(Context context, AdOptions adOptions, AdRequestConfig requestConfig) {
        return createGroupLoader(context, adOptions, requestConfig, RewardRequestParameter::new);
    }
}
