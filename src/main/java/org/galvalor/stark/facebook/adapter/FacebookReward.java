/*
 * Adapts Audience Network rewarded video ads to the stark reward framework. loadAd creates a
 * FacebookStaticRewardedVideoAd and calls load. Its onStarkAdLoad applies the same FbSourceHelper
 * limits as the native adapter, builds a RewardedVideoAd from the base class's context and
 * placement id, and turns SDK callbacks into the base class's notify, succeed and fail calls. The
 * wrapper serves as its own loaded ad, and show moves the SDK's show call onto the main thread.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * Facebook Reward Ad 加载者
 */
public class FacebookReward extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {

    public static final boolean DEBUG = false;

    private static final String TAG = "Stark.FacebookReward";

    /**
     * Holds the wrapper from the most recent loadAd call; destroy releases only this one.
     */
    private FacebookStaticRewardedVideoAd mFacebookRewardedVideoAd;

    @Override
    public void init(Context context) {
        super.init(context);
        // Initializes the Audience Network SDK with the given context when this adapter is
        // initialized.
        AudienceNetworkAds.initialize(context);
    }

    @Override
    public void destroy() {
        if (mFacebookRewardedVideoAd != null) {
            mFacebookRewardedVideoAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Support depends only on whether RewardedVideoAd can be loaded; any Throwable yields
            // false.
            Class<?> clazz = Class.forName("com.facebook.ads.RewardedVideoAd");
            if (null != clazz) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context,
                       RewardRequestParameter requestParameter,
                       CustomEventRewardListener customEventRewardListener) {
        mFacebookRewardedVideoAd = new FacebookStaticRewardedVideoAd(context,
                requestParameter, customEventRewardListener);
        mFacebookRewardedVideoAd.load();
    }

    @Override
    public String getSourceParseTag() {
        // The parse tag "anr" sets reward ads apart, while the source tag "an" is the same one the
        // native adapter uses.
        return "anr";
    }

    @Override
    public String getSourceTag() {
        return "an";
    }

    /**
     * Facebook的 激励视频广告
     */
    static class FacebookStaticRewardedVideoAd extends BaseStaticRewardAd<RewardedVideoAd> {


        private RewardedVideoAd mRewardedVideoAd;

        public FacebookStaticRewardedVideoAd(Context context, RewardRequestParameter parameter,
                                             CustomEventRewardListener customEventListener) {
            super(context, parameter, customEventListener);
        }

        @Override
        public boolean isAdLoaded() {
            // False until onStarkAdLoad has created the SDK object and the SDK reports that it has
            // loaded.
            return mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded();
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        /**
         * Set on the first impression and never cleared.
         */
        private boolean isDisplayed;

        @Override
        public boolean isDisplayed() {
            return isDisplayed;
        }

        private Handler uiHandler = new Handler(Looper.getMainLooper());

        @Override
        public void show() {
            try {
                // The SDK call runs on the main thread. If the ad is not loaded when the runnable
                // runs, nothing is shown and no failure is reported.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded()) {
                            mRewardedVideoAd.show();
                        }

                    }
                });
            } catch (Exception e) {
            }
        }


        @Override
        public void onStarkAdDestroy() {
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy();
            }
        }

        @Override
        public void destroy() {
            super.destroy();
        }

        @Override
        public void onStarkAdLoad() {
            // Both limits are checked before anything is created; a false result fails at once
            // without stamping a load time.
            if (!FbSourceHelper.isOverTooFrequentProtection()) {
                fail(AdErrorCode.SOURCE_IN_TOO_FREQUENT_PROTECTION);
                return;
            }

            if (!FbSourceHelper.isOverLoadIntervalLimit()) {
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }

            // A new SDK object is made on each load, using the context and placement id that the
            // base class holds.
            mRewardedVideoAd = new RewardedVideoAd(mContext, mPlacementId);

            RewardedVideoAdListener listener = new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoCompleted() {
                    // The reward is granted when the video completes, with an empty RewardTerm.
                    notifyRewarded(new RewardTerm());
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // The flag is set before displayed listeners are notified, so isDisplayed
                    // already returns true inside their callbacks.
                    isDisplayed = true;
                    notifyAdDisplayed();
                }

                @Override
                public void onRewardedVideoClosed() {
                    notifyAdDismissed();

                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // Unlike the native adapter, the mediation error has its own code here, and
                    // unknown codes fall back to UNSPECIFIED.
                    int errorCode = error.getErrorCode();
                    AdErrorCode adErrorCode;
                    switch (errorCode) {
                        case com.facebook.ads.AdError.NETWORK_ERROR_CODE:
                            adErrorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case com.facebook.ads.AdError.NO_FILL_ERROR_CODE:
                            adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case com.facebook.ads.AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                            adErrorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            // Reports the throttle to the same shared helper that the native
                            // adapter uses.
                            FbSourceHelper.setLoadedTooFrequently();
                            break;
                        case com.facebook.ads.AdError.MEDIATION_ERROR_CODE:
                            adErrorCode = AdErrorCode.MEDIATION_INTERNAL_ERROR;
                            break;
                        case com.facebook.ads.AdError.SERVER_ERROR_CODE:
                            adErrorCode = AdErrorCode.SERVER_ERROR;
                            break;
                        case com.facebook.ads.AdError.INTERNAL_ERROR_CODE:
                            adErrorCode = AdErrorCode.INTERNAL_ERROR;
                            break;
                        default:
                            adErrorCode = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    fail(adErrorCode);

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Passes the stored field on without a null check on the callback's ad.
                    succeed(mRewardedVideoAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    notifyAdClicked();
                }
            };

            mRewardedVideoAd.setAdListener(listener);

            mRewardedVideoAd.loadAd();
            // The load time is stamped once the request starts, whatever its outcome.
            FbSourceHelper.setSourceLoadTime();
        }


        @Override
        public BaseStaticRewardAd<RewardedVideoAd> onStarkAdSucceed(RewardedVideoAd rewardedVideoAd) {
            // Returns the wrapper itself, since it already holds the SDK object.
            return this;
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public boolean isExpired() {
            // Uses the SDK's invalidation flag once the ad exists; before that, the base class
            // decides.
            if (mRewardedVideoAd != null) {
                return mRewardedVideoAd.isAdInvalidated();
            }
            return super.isExpired();
        }


        @Override
        public void setContentAd(RewardedVideoAd rewardedVideoAd) {

        }
    }
}
