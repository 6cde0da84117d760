/*
 * Plugs AdMob rewarded video into the Stark ad framework. init prepares the SDK only when its
 * rewarded-video class can be loaded. loadAd creates a new AdmobStaticRewardAd for each request,
 * and its onStarkAdLoad sends the actual request on the main thread. Load outcomes go back through
 * succeed and fail, while display, dismissal, reward and click events go to whichever ad show last
 * stored in AdmobStatic.admobReward. Only the most recent AdmobStaticRewardAd is kept, so destroy
 * and the pause/resume listener act on that one alone, and AdmobSourceHelper throttles how often
 * requests are sent.
 */
package org.galvalor.stark.admob.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.common.BaseLifecycleListener;
import org.galvalor.stark.common.LifecycleListener;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class AdmobRewardAd extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {
    public static final String TAG = "Stark.AdmobRewardAd";
    public static final boolean DEBUG = false;

    /**
     * Manifest meta-data key that init passes to AppUtils.getMetaDataString to read the AdMob app
     * id.
     */
    private static final String APP_ID = "com.google.android.gms.ads.APPLICATION_ID";

    private AdmobStaticRewardAd admobStaticRewardAd;

    @Override
    public void init(Context context) {
        super.init(context);
        // Skipped when the rewarded-video class cannot be loaded, so the MobileAds calls below run
        // only when the SDK is on the classpath.
        if (isSupport()) {
            try {
                String appId = AppUtils.getMetaDataString(context, APP_ID);
                // An empty or missing id skips initialization, and any exception from reading or
                // initializing is swallowed, so init never throws to the host.
                if (!TextUtils.isEmpty(appId)) {
                    MobileAds.initialize(context, appId);
                }
            } catch (Exception e) {

            }

        }
    }

    @Override
    public void initActivity(Activity activity) {
        super.initActivity(activity);
        if (isSupport()) {
            // Obtains the rewarded-video instance with the Activity; the returned object is not
            // kept here.
            MobileAds.getRewardedVideoAdInstance(activity);
        }
    }

    @Override
    public void destroy() {
        // Only the ad created by the latest loadAd is destroyed, because each loadAd overwrites
        // this field.
        if (admobStaticRewardAd != null) {
            admobStaticRewardAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName throws when the class is absent, which lands in the catch and yields
            // false; if the class loads, true is returned.
            Class<?> rewardVideoClass = Class.forName("com.google.android.gms.ads.reward.RewardedVideoAd");
            if (rewardVideoClass != null) {
                return true;
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    @Override
    public LifecycleListener getLifecycleListener() {
        return mAdmobLifecycleListener;
    }

    /**
     * Forwards host pause and resume to the current ad so the SDK instance follows the activity
     * state; it does nothing before the first loadAd.
     */
    LifecycleListener mAdmobLifecycleListener = new BaseLifecycleListener() {
        @Override
        public void onResume(@NonNull Activity activity) {
            if (admobStaticRewardAd != null) {
                admobStaticRewardAd.resume(activity);
            }
        }

        @Override
        public void onPause(@NonNull Activity activity) {
            if (admobStaticRewardAd != null) {
                admobStaticRewardAd.pause(activity);
            }
        }
    };

    @Override
    public void loadAd(Context context, RewardRequestParameter parameter, CustomEventRewardListener listener) {
        // Uses the framework's global context rather than the passed one, and replaces any earlier
        // ad, so later destroy and lifecycle calls reach only this newest instance.
        admobStaticRewardAd = new AdmobStaticRewardAd(StarkGlobalParameter.getStarkContext(), parameter, listener);
        admobStaticRewardAd.load();
    }

    @Override
    public String getSourceParseTag() {
        return "abr";
    }

    @Override
    public String getSourceTag() {
        return "ab";
    }

    /**
     * Wraps one rewarded-video request: onStarkAdLoad creates and loads mRewardVideoAd, then
     * isAdLoaded, show, resume and pause all act on that instance.
     */
    static class AdmobStaticRewardAd extends BaseStaticRewardAd<RewardedVideoAd> {
        private RewardedVideoAd mRewardVideoAd;

        /**
         * Loading and showing are both posted here, so every MobileAds call in this class runs on
         * the main thread whatever thread the caller is on.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        public AdmobStaticRewardAd(Context context, RewardRequestParameter parameter, CustomEventRewardListener listener) {
            super(context, parameter, listener);
        }

        @Override
        public void onStarkAdLoad() {
            // Exceptions thrown while posting are swallowed, but an exception inside run is not
            // caught by this block.
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Throttle check: false while the previous load is more recent than the
                        // configured interval. For example, with a 30 s limit and the last load 10
                        // s ago, the request fails with SOURCE_IN_INTERVAL_LIMIT without
                        // contacting AdMob.
                        if (!AdmobSourceHelper.isOverLoadIntervalLimit()) {
                            fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                            return;
                        }
                        // Prefers the main Activity when the lifecycle manager has one, and falls
                        // back to mContext otherwise.
                        Activity runningActivity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                        if (runningActivity == null) {
                            mRewardVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
                        } else {
                            mRewardVideoAd = MobileAds.getRewardedVideoAdInstance(runningActivity);
                        }
                        // A fresh listener is set on each load. Its display, dismiss, reward and
                        // click callbacks report to AdmobStatic.admobReward, not to this object,
                        // so they reach the ad that show last registered and are dropped while
                        // that slot is null.
                        mRewardVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                            @Override
                            public void onRewardedVideoAdLoaded() {
                                // Reports the loaded instance through the base class;
                                // onStarkAdSucceed below returns this same wrapper.
                                succeed(mRewardVideoAd);
                            }

                            @Override
                            public void onRewardedVideoAdOpened() {
                                if (AdmobStatic.admobReward != null) {
                                    AdmobStatic.admobReward.notifyAdDisplayed();
                                }
                            }

                            @Override
                            public void onRewardedVideoStarted() {

                            }

                            @Override
                            public void onRewardedVideoAdClosed() {
                                if (AdmobStatic.admobReward != null) {
                                    AdmobStatic.admobReward.notifyAdDismissed();
                                }
                            }

                            @Override
                            public void onRewarded(RewardItem rewardItem) {
                                if (AdmobStatic.admobReward != null) {
                                    // Copies the SDK reward amount and type into the framework's
                                    // RewardTerm before notifying.
                                    RewardTerm rewardTerm = new RewardTerm();
                                    rewardTerm.setAmount(rewardItem.getAmount());
                                    rewardTerm.setType(rewardItem.getType());
                                    AdmobStatic.admobReward.notifyRewarded(rewardTerm);
                                }
                            }

                            @Override
                            public void onRewardedVideoAdLeftApplication() {
                                // Leaving the app is reported as a click; no other callback here
                                // calls notifyAdClicked.
                                if (AdmobStatic.admobReward != null) {
                                    AdmobStatic.admobReward.notifyAdClicked();
                                }
                            }

                            @Override
                            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                                // Maps AdMob load error codes to framework codes, and any value
                                // outside the four handled constants ends in fail(UNSPECIFIED).
                                AdErrorCode adErrorCode;
                                switch (errorCode) {
                                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                        adErrorCode = AdErrorCode.INTERNAL_ERROR;
                                        break;
                                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                        adErrorCode = AdErrorCode.NETWORK_INVALID_REQUEST;
                                        break;
                                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                        adErrorCode = AdErrorCode.CONNECTION_ERROR;
                                        break;
                                    case AdRequest.ERROR_CODE_NO_FILL:
                                        adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                                        break;
                                    default:
                                        adErrorCode = AdErrorCode.UNSPECIFIED;
                                        break;
                                }
                                fail(adErrorCode);
                            }

                            @Override
                            public void onRewardedVideoCompleted() {

                            }
                        });

                        AdRequest.Builder builder = new AdRequest.Builder();
                        // Without personalized-ad consent, the AdMob network extra npa=1 is added
                        // so the request asks for non-personalized ads.
                        if (!StarkConsentSupport.isPersonalizedAdEnable()) {
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                        }
                        mRewardVideoAd.loadAd(mPlacementId, builder.build());
                        // The load time is stamped as soon as the request is sent, not when it
                        // succeeds, so a failed load still starts the throttle interval.
                        AdmobSourceHelper.setSourceLoadTime();
                    }
                });
            } catch (Exception e) {

            }

        }

        @Override
        public Boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public boolean isExpired() {
            // Neither error handling nor expiry is customized: errors always return false and a
            // loaded ad never reports itself expired.
            return false;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public boolean isAdLoaded() {
            // False until onStarkAdLoad has created the instance on the main thread, and also
            // while the SDK reports the ad as not yet loaded.
            return mRewardVideoAd != null && mRewardVideoAd.isLoaded();
        }

        @Override
        public void show() {
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked on the main thread because the state can change between
                        // posting and running; if nothing is loaded, the call does nothing.
                        if (mRewardVideoAd != null && mRewardVideoAd.isLoaded()) {
                            // Registers this wrapper as the target of the shared listener
                            // callbacks just before showing, so opened, closed, reward and click
                            // events go to the ad actually shown.
                            AdmobStatic.admobReward = AdmobStaticRewardAd.this;
                            mRewardVideoAd.show();
                        }
                    }
                });
            } catch (Exception e) {

            }

        }

        @Override
        public BaseStaticRewardAd<RewardedVideoAd> onStarkAdSucceed(RewardedVideoAd rewardedVideoAd) {
            return this;
        }

        @Override
        public void setContentAd(RewardedVideoAd rewardedVideoAd) {

        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public void resume(Context context) {
            // Null until onStarkAdLoad has run, so lifecycle calls made before then are ignored.
            if (mRewardVideoAd != null) {
                mRewardVideoAd.resume(context);
            }
        }

        @Override
        public void pause(Context context) {
            if (mRewardVideoAd != null) {
                mRewardVideoAd.pause(context);
            }
        }
    }
}
