/*
 * Adapts Stark rewarded ads to BaseRewardedMediation by forwarding every load, show, readiness and
 * listener call to the RewardAdManager singleton; init, initWithActivity and the activity passed
 * to loadAd go unused.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.ads.reward.RewardAdManager;
import org.galvalor.stark.game.base.BaseRewardedMediation;

/**
 * Rewarded ads through Stark: RewardAdManager with its HIGH and LOW loaders and RewardAdCache.
 */
public class StarkRewardedAd extends BaseRewardedMediation {

    private static final String TAG = "Stark.Game.StarkRewardedAd";
    private static final boolean DEBUG = false;

    @Override
    public void init(Context context) {
    }

    @Override
    public void initWithActivity(Activity activity) {
    }

    @Override
    public void loadAd(Activity activity) {
        RewardAdManager.getInstance().loadRewardAd();
    }

    /**
     * The show itself is posted by RewardAdManager; this reports whether an ad was ready.
     */
    @Override
    public boolean showAd() {
        // Readiness is taken before showRewardAd is called, so the result reflects the state the
        // show started from.
        boolean ready = isAdReady();
        RewardAdManager.getInstance().showRewardAd();
        return ready;
    }

    @Override
    public boolean isAdReady() {
        return RewardAdManager.getInstance().isRewardAdReady();
    }

    @Override
    public void setAdLoaderListener(AdLoadListener listener) {
        // Listeners are stored on the singleton manager, not on this adapter.
        RewardAdManager.getInstance().setRewardAdLoadListener(listener);
    }

    @Override
    public void setAdListener(GameRewardAdListener listener) {
        RewardAdManager.getInstance().setRewardAdListener(listener);
    }
}
