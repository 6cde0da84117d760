/*
 * Wraps one static ad, of native, interstitial or reward kind, so the cache can treat all three
 * alike. Most queries forward to the first non-null member, checking native, then interstitial,
 * then reward. When none is set they return a neutral default: an empty string, false, -1 or NONE.
 * A native ad is shown through WrapperAdsBridge and InterstitialAdActivity, keyed by its position
 * id, and destroy removes that bridge entry. BaseStaticRewardAd fills only the reward slot before
 * caching.
 */
package org.galvalor.stark.core.wrapperads;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.BaseAd;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;

public class BaseStaticaAdsWrapper extends BaseAd{

    /**
     * When several of these are set, methods check native first, then interstitial, then reward.
     * getSingletonType skips native.
     */
    public BaseStaticNativeAd mStaticNativeAd;
    public BaseStaticInterstitialAd mStaticInterstitialAd;
    public BaseStaticRewardAd mStaticRewardVideoAd;
    /**
     * Kept for getWrapperEventListener and cleared by destroy.
     */
    private InterstitialWrapperEventListener eventListener;
    public void setStaticNativeAd(BaseStaticNativeAd staticNativeAd) {
        mStaticNativeAd = staticNativeAd;
    }

    public void setStaticInterstitialAd(BaseStaticInterstitialAd staticInterstitialAd) {
        mStaticInterstitialAd = staticInterstitialAd;
    }

    public void setStaticRewardAd(BaseStaticRewardAd staticRewardAd) {
        mStaticRewardVideoAd = staticRewardAd;
    }

    public String getPlacementId() {
        if (mStaticNativeAd != null) {
            return this.mStaticNativeAd.getPlacementId();
        }
        if (mStaticInterstitialAd != null) {
            return this.mStaticInterstitialAd.getPlacementID();
        }
        if (mStaticRewardVideoAd != null) {
            return this.mStaticRewardVideoAd.getPlacementId();
        }
        return "";
    }


    /**
     * The listener is stored even when no ad is set. Only the first non-null ad in the usual order
     * receives it.
     */
    public void setEventListener(InterstitialWrapperEventListener eventListener) {
        this.eventListener = eventListener;
        if (mStaticNativeAd != null) {
            this.mStaticNativeAd.setNativeEventListener(eventListener);
        } else
        if (mStaticInterstitialAd != null) {
            this.mStaticInterstitialAd.setEventListener(eventListener);
        } else if (mStaticRewardVideoAd != null) {
            this.mStaticRewardVideoAd.setEventListener(eventListener);
        }
    }

    public InterstitialWrapperEventListener getWrapperEventListener() {
        return eventListener ;
    }

    public boolean isNative() {
        return mStaticNativeAd != null;
    }


    /**
     * With no ad set, nothing counts as expired.
     */
    @Override
    public boolean isExpired() {
        if (isNative()) {
            return mStaticNativeAd.isExpired();
        }
        if (mStaticInterstitialAd != null) {
            return mStaticInterstitialAd.isExpired();
        }
        if (mStaticRewardVideoAd != null) {
            return mStaticRewardVideoAd.isExpired();
        }
        return false;
    }

    /**
     * Valid only if loaded, not expired and not destroyed. With no ad set, isAdLoaded is false, so
     * this is false.
     */
    @Override
    public boolean isValidAd() {
        return isAdLoaded() && !isExpired() && !isDestroyed();
    }

    public boolean isDestroyed() {
        if (isNative()) {
            return mStaticNativeAd.isDestroyed();
        }
        if (mStaticInterstitialAd != null) {
            return mStaticInterstitialAd.isDestroyed();
        }
        if (mStaticRewardVideoAd != null) {
            return mStaticRewardVideoAd.isDestroyed();
        }
        return false;
    }

    /**
     * For a native ad, the bridge entry that show registered is cleared before the ad is
     * destroyed. The listener is dropped whichever kind is set.
     */
    public void destroy() {
        if (isNative()) {
            WrapperAdsBridge.clear(mStaticNativeAd.getAdPositionId());
            mStaticNativeAd.destroy();
        } else if (mStaticInterstitialAd != null) {
            mStaticInterstitialAd.destroy();
        } else if (mStaticRewardVideoAd != null) {
            mStaticRewardVideoAd.destroy();
        }
        eventListener = null;
    }

    /**
     * Native ads are not consulted here, so a native-only wrapper reports NONE.
     */
    public Singleton.SingletonType getSingletonType() {
        if (mStaticInterstitialAd != null) {
            return mStaticInterstitialAd.getSingletonType();
        }
        if (mStaticRewardVideoAd != null) {
            return mStaticRewardVideoAd.getSingletonType();
        }
        return Singleton.SingletonType.NONE;
    }

    /**
     * A value of -1 signals that no ad is set.
     */
    @Override
    public int getWeight() {
        if (isNative()) {
            return mStaticNativeAd.getWeight();
        }
        if (mStaticInterstitialAd != null) {
            return mStaticInterstitialAd.getWeight();
        }
        if (mStaticRewardVideoAd != null) {
            return mStaticRewardVideoAd.getWeight();
        }
        return -1;
    }

    /**
     * A native ad counts as loaded as soon as it is present.
     */
    public boolean isAdLoaded() {
        if (mStaticNativeAd != null) {
            return true;
        }
        if (mStaticInterstitialAd != null) {
            return mStaticInterstitialAd.isAdLoaded();
        }
        if (mStaticRewardVideoAd != null) {
            return mStaticRewardVideoAd.isAdLoaded();
        }
        return false;
    }

    /**
     * For a native ad, displayed means an impression was recorded.
     */
    public boolean isDisplayed() {
        if (isNative()) {
            return mStaticNativeAd.isRecordedImpression();
        }
        if (mStaticInterstitialAd != null) {
            return mStaticInterstitialAd.isDisplayed();
        }
        if (mStaticRewardVideoAd != null) {
            return mStaticRewardVideoAd.isDisplayed();
        }
        return false;
    }

    /**
     * For a native ad, clicked means a click was recorded.
     */
    public boolean isClicked() {
        if (isNative()) {
            return mStaticNativeAd.isRecordedClicked();
        }
        if (mStaticInterstitialAd != null) {
            return mStaticInterstitialAd.isClicked();
        }
        if (mStaticRewardVideoAd != null) {
            return mStaticRewardVideoAd.isClicked();
        }
        return false;
    }

    /**
     * A native ad registers this wrapper in the bridge under its position id, then starts the
     * activity with that same id and the global SDK context. Any exception from either step is
     * caught and ignored, so show returns normally.
     */
    public void show() {
        if (isNative()) {
            try {
                WrapperAdsBridge.put(mStaticNativeAd.getAdPositionId(),this);
                InterstitialAdActivity.startAdActivity(
                                StarkGlobalParameter.getStarkContext(),mStaticNativeAd.getAdPositionId());
            } catch (Exception e) {

            }
        } else if (mStaticInterstitialAd != null) {
            mStaticInterstitialAd.show();
        } else if (mStaticRewardVideoAd != null) {
            mStaticRewardVideoAd.show();
        }
    }

    /**
     * Source tag, sample class name and unit id all follow the same order and fall back to an
     * empty string.
     */
    public String getSourceTag() {
        if (mStaticNativeAd != null) {
            return this.mStaticNativeAd.sourceTag;
        }
        if (mStaticInterstitialAd != null) {
            return this.mStaticInterstitialAd.sourceTag;
        }
        if (mStaticRewardVideoAd != null) {
            return this.mStaticRewardVideoAd.sourceTag;
        }
        return "";
    }

    public String getSampleClassName() {
        if (mStaticNativeAd != null) {
            return this.mStaticNativeAd.sampleClassName;
        }
        if (mStaticInterstitialAd != null) {
            return this.mStaticInterstitialAd.sampleClassName;
        }
        if (mStaticRewardVideoAd != null) {
            return this.mStaticRewardVideoAd.sampleClassName;
        }
        return "";
    }

    public String getUnitId() {
        if (mStaticNativeAd != null) {
            return this.mStaticNativeAd.getUnitId();
        }
        if (mStaticInterstitialAd != null) {
            return this.mStaticInterstitialAd.getUnitId();
        }
        if (mStaticRewardVideoAd != null) {
            return this.mStaticRewardVideoAd.getUnitId();
        }
        return "";
    }
}
