// Stand-in for IronSource (com.ironsource.mediationsdk), not the real SDK: init keeps the app key;
// loads and availability changes post to the main looper, and an app key beginning with "nofill"
// gets the no-fill error (509). Shows report open (impression), the reward for rewarded, then close.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL,
        BANNER
    }

    private static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static String sAppKey;
    private static InterstitialListener sInterstitialListener;
    private static RewardedVideoListener sRewardedVideoListener;
    private static boolean sInterstitialReady;
    private static boolean sRewardedVideoAvailable;

    /**
     * For REWARDED_VIDEO a video becomes available (posted), as the real SDK loads it by itself.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        sAppKey = appKey;
        for (AD_UNIT adUnit : adUnits) {
            if (adUnit == AD_UNIT.REWARDED_VIDEO) {
                postRewardedVideoAvailability();
            }
        }
    }

    /**
     * Consent is ignored here, whereas the real SDK keeps it and passes it to the ad networks it
     * mediates.
     */
    public static void setConsent(boolean consent) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static void loadInterstitial() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sInterstitialListener == null) {
                    return;
                }
                if (isNoFill()) {
                    sInterstitialListener.onInterstitialAdLoadFailed(
                            new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
                } else {
                    sInterstitialReady = true;
                    sInterstitialListener.onInterstitialAdReady();
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    public static void showInterstitial() {
        if (sInterstitialListener == null) {
            return;
        }
        if (!sInterstitialReady) {
            sInterstitialListener.onInterstitialAdShowFailed(
                    new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
            return;
        }
        // Opened, show-succeeded and closed all fire at once during this call; the real SDK shows
        // a full-screen ad and reports the close only when the user dismisses it.
        sInterstitialReady = false;
        sInterstitialListener.onInterstitialAdOpened();
        sInterstitialListener.onInterstitialAdShowSucceeded();
        sInterstitialListener.onInterstitialAdClosed();
    }

    public static boolean isRewardedVideoAvailable() {
        return sRewardedVideoAvailable;
    }

    /**
     * After the close the next video becomes available again (posted).
     */
    public static void showRewardedVideo() {
        if (sRewardedVideoListener == null) {
            return;
        }
        if (!sRewardedVideoAvailable) {
            sRewardedVideoListener.onRewardedVideoAdShowFailed(
                    new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
            return;
        }
        // Every rewarded callback fires in order inside this one call, with no video played; in
        // the real SDK they follow the video's playback and the user's close.
        sRewardedVideoAvailable = false;
        sRewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
        sRewardedVideoListener.onRewardedVideoAdOpened();
        sRewardedVideoListener.onRewardedVideoAdStarted();
        sRewardedVideoListener.onRewardedVideoAdEnded();
        // A constant placement and reward, where the real SDK takes them from the app's configured
        // placements.
        sRewardedVideoListener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo", "coins", 1));
        sRewardedVideoListener.onRewardedVideoAdClosed();
        postRewardedVideoAvailability();
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * Fills the layout with a line made from the app key.
     */
    public static void loadBanner(final IronSourceBannerLayout banner) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (banner.isDestroyed() || banner.getBannerListener() == null) {
                    return;
                }
                if (isNoFill()) {
                    banner.getBannerListener().onBannerAdLoadFailed(
                            new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
                } else {
                    banner.removeAllViews();
                    TextView text = new TextView(banner.getContext());
                    text.setText("IronSource banner " + sAppKey);
                    banner.addView(text);
                    banner.getBannerListener().onBannerAdLoaded();
                }
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroy();
    }

    private static boolean isNoFill() {
        return sAppKey.startsWith("nofill");
    }

    private static void postRewardedVideoAvailability() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean available = !isNoFill();
                if (available != sRewardedVideoAvailable) {
                    sRewardedVideoAvailable = available;
                    if (sRewardedVideoListener != null) {
                        sRewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
                    }
                }
            }
        });
    }
}
