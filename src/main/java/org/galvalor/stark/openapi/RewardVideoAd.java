/*
 * Wraps a reward video ad for callers. Loading goes to a RewardAdLoader, while showing, state and
 * metadata queries go to a BaseStaticRewardAd that stays null until setBaseStaticRewardAd attaches
 * one. The Builder creates the loader from a unit id, position id and options, and the constructor
 * hands this wrapper to that loader through setRewardVideoAd. Until an ad is attached, each query
 * returns a fixed fallback: not loaded, not clicked, destroyed, displayed, expired, empty strings,
 * weight -1 and SingletonType.NONE. Until then, show() and the event listener setter do nothing.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.AdBaseLoaderApi;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.loader.RewardAdLoader;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;

public class RewardVideoAd extends BaseWrapperAd implements AdBaseLoaderApi<RewardAdListener> {

    private RewardAdLoader loader;

    /**
     * Null until setBaseStaticRewardAd runs; every accessor below checks it before use.
     */
    private BaseStaticRewardAd staticRewardAd;


    private RewardVideoAd(Context context, RewardAdLoader loader) {
        this.loader = loader;
        // Registers this wrapper with its loader inside the constructor, so the loader knows its
        // wrapper before any load() call can run.
        this.loader.setRewardVideoAd(this);
    }

    /**
     * A listener passed before an ad is attached is dropped rather than stored, so call this once
     * the ad is present.
     */
    public void setRewardAdEventListener(RewardVideoEventListener rewardAdEventListener) {
        if (null != staticRewardAd) {
            staticRewardAd.setEventListener(rewardAdEventListener);
        }
    }

    @Override
    public void load() {
        this.loader.load();
    }

    @Override
    public void setAdListener(RewardAdListener adListener) {
        this.loader.setAdListener(adListener);
    }

    @Override
    public boolean isLoading() {
        return this.loader.isLoading();
    }

    @Override
    public void destroy() {
        // Tears down both the loader and the attached ad; stopLoader below destroys only the
        // loader and leaves an attached ad usable for show() and the queries.
        this.loader.destroy();

        if (null != staticRewardAd) {
            staticRewardAd.destroy();
        }
    }

    public void stopLoader() {
        this.loader.destroy();
    }

    public boolean isAdLoaded() {
        if (null != staticRewardAd) {
            return staticRewardAd.isAdLoaded();
        }
        return false;
    }

    public boolean isAdClicked() {
        boolean adClicked = false;
        if (null != staticRewardAd) {
            adClicked = staticRewardAd.isClicked();
        }
        return adClicked;
    }

    /**
     * Reports true when no ad is attached, the same answer as for a destroyed ad.
     */
    public boolean isDestryed() {
        if (null != staticRewardAd) {
            return staticRewardAd.isDestroyed();
        }
        return true;
    }


    public boolean isDisplayed() {
        if (null != staticRewardAd) {
            return staticRewardAd.isDisplayed();
        }
        return true;
    }

    public void show() {
        if (null != staticRewardAd) {
            staticRewardAd.show();
        }
    }

    public String getSourceTag() {
        if (null != staticRewardAd) {
            return staticRewardAd.sourceTag;
        }
        return "";
    }

    public String getSampleClassName() {
        if (null != staticRewardAd) {
            return staticRewardAd.sampleClassName;
        }
        return "";
    }

    /**
     * -1 marks that no ad is attached.
     */
    public int getWeight() {
        if (null != staticRewardAd) {
            return staticRewardAd.weight;
        }
        return -1;
    }

    public String getPlacementId() {
        if (null != staticRewardAd) {
            return staticRewardAd.mPlacementId;
        }
        return "";
    }

    public String getUnitId() {
        if (null != staticRewardAd) {
            return staticRewardAd.getUnitId();
        }
        return "";
    }

    public Singleton.SingletonType getSingletonType() {
        if (null != staticRewardAd) {
            return staticRewardAd.getSingletonType();
        }
        return Singleton.SingletonType.NONE;
    }

    /**
     * Replaces any previously attached ad without destroying it.
     */
    public void setBaseStaticRewardAd(BaseStaticRewardAd baseStaticRewardAd) {
        staticRewardAd = baseStaticRewardAd;
    }

    @Override
    public boolean isExpired() {
        if (null != staticRewardAd) {
            return staticRewardAd.isExpired();
        }
        return true;
    }


    public static class Builder {
        private Context context;
        private String adUnitId;
        private String adPositionId;
        public RewardAdOptions mAdOptions;

        public Builder(Context context, String adUnitId, String adPositionId) {
            this.context = context;
            this.adUnitId = adUnitId;
            this.adPositionId = adPositionId;
            // Default options from an empty RewardAdOptions.Builder, kept when neither options
            // method is called.
            mAdOptions = new RewardAdOptions.Builder().build();
        }

        /**
         * Not Reward Options please use withRewardOptions()
         */
        @Deprecated
        public Builder withNativeOptions(RewardAdOptions adOptions) {
            // Same effect as withRewardOptions.
            this.mAdOptions = adOptions;
            return this;
        }

        public Builder withRewardOptions(RewardAdOptions adOptions) {
            this.mAdOptions = adOptions;
            return this;
        }

        public RewardVideoAd build() {

            // Each call creates a new loader and wrapper, so one Builder can produce several
            // independent ads.
            return new RewardVideoAd(context,
                    new RewardAdLoader(context, adUnitId, adPositionId, mAdOptions));
        }

    }
}
