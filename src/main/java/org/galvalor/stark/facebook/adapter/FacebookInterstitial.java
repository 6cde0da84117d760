/*
 * Adapts a Facebook Audience Network interstitial to the Stark custom-network contract. Each
 * loadAd builds a new FacebookStaticInterstitialAd and calls its load(). Its onStarkAdLoad first
 * passes the two FbSourceHelper throttle checks, then creates the SDK InterstitialAd and sets a
 * listener that turns SDK callbacks into succeed, fail and notify calls. FbSourceHelper is static
 * shared state: the banner adapter checks and updates the same throttle. show() may be called from
 * any thread because it posts the SDK call to the main looper.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.openapi.StarkAdType;

public class FacebookInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {
    private static final String TAG = "FacebookInterstitial";
    /**
     * Holds only the wrapper from the latest loadAd, so destroy releases that one alone.
     */
    private FacebookStaticInterstitialAd mFacebookInterstitialAd;
    public static final boolean DEBUG = false;

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void destroy() {
        if (mFacebookInterstitialAd != null) {
            mFacebookInterstitialAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // The adapter counts as supported only when the SDK's InterstitialAd class resolves.
            // Any Throwable, including class-loading errors, gives false.
            Class clazz = Class.forName("com.facebook.ads.InterstitialAd");
            if (clazz != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter requestParameters, CustomEventInterstitialListener customEventInterstitialListener) {
        // A new wrapper replaces the field on every call. The earlier wrapper is not destroyed
        // here.
        mFacebookInterstitialAd = new FacebookStaticInterstitialAd(context, requestParameters, customEventInterstitialListener);
        mFacebookInterstitialAd.load();
    }

    @Override
    public String getSourceParseTag() {
        return "an1";
    }

    //平台名称tag
    @Override
    public String getSourceTag() {
        return "an";
    }

    static class FacebookStaticInterstitialAd extends BaseStaticInterstitialAd<InterstitialAd> {
        private InterstitialAd mInterstitialAd;

        /**
         * Bound to the main looper so that show() can be called from a background thread.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        public FacebookStaticInterstitialAd(Context context, InterstitialRequestParameter requestParameters, CustomEventInterstitialListener customEventInterstitialListener) {
            super(context, requestParameters, customEventInterstitialListener);
        }

        @Override
        public boolean isAdLoaded() {
            // False until onStarkAdLoad has created the SDK object and the SDK reports it loaded.
            return mInterstitialAd != null && mInterstitialAd.isAdLoaded();
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public boolean isExpired() {
            // Once an SDK object exists, the SDK's invalidation flag decides expiry. Before that,
            // the base class rule applies.
            if (mInterstitialAd != null) return mInterstitialAd.isAdInvalidated();
            return super.isExpired();
        }

        @Override
        public void show() {
            try {
                // show need mainThread
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                });

            } catch (Exception e) {
            }
        }

        @Override
        public void destroy() {
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
            }
        }

        @Override
        public void onStarkAdDestroy() {
        }

        @Override
        public BaseStaticInterstitialAd<InterstitialAd> onStarkAdSucceed(InterstitialAd ad) {
            // Returns the wrapper itself. The SDK object stays in mInterstitialAd rather than
            // being copied in through setContentAd.
            return this;
        }

        @Override
        public void setContentAd(InterstitialAd ad) {

        }

        @Override
        public boolean onStarkAdError(AdErrorCode code) {
            return false;
        }

        @Override
        public void onStarkAdLoad() {
            // The order is the too-frequent protection first, then the load interval. Either one
            // failing ends the load with its own code before any SDK object is created.
            if (!FbSourceHelper.isOverTooFrequentProtection()) {
                fail(AdErrorCode.SOURCE_IN_TOO_FREQUENT_PROTECTION);
                return;
            }

            if (!FbSourceHelper.isOverLoadIntervalLimit()) {
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }

            // Built only after both gates pass, so a throttled load leaves any earlier SDK object
            // in place.
            mInterstitialAd = new InterstitialAd(mContext, mPlacementId);
            mInterstitialAd.setAdListener(new InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    notifyAdDisplayed();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    notifyAdDismissed();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Codes not listed below stay UNSPECIFIED. For example, a no-fill error
                    // becomes NETWORK_NO_FILL before fail is called.
                    AdErrorCode code = AdErrorCode.UNSPECIFIED;
                    switch (adError.getErrorCode()) {
                        case AdError.SERVER_ERROR_CODE:
                            code = AdErrorCode.SERVER_ERROR;
                            break;
                        case AdError.INTERNAL_ERROR_CODE:
                            code = AdErrorCode.INTERNAL_ERROR;
                            break;
                        case AdError.MEDIATION_ERROR_CODE:
                            code = AdErrorCode.MEDIATION_INTERNAL_ERROR;
                            break;
                        case AdError.NETWORK_ERROR_CODE:
                            code = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case AdError.NO_FILL_ERROR_CODE:
                            code = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                            code = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            // Marks the shared helper so later loads of either adapter are refused
                            // by the too-frequent check.
                            FbSourceHelper.setLoadedTooFrequently();
                            break;
                    }
                    fail(code);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Hands the loaded SDK object to the base class as this load's result.
                    succeed(mInterstitialAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    notifyAdClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });

            mInterstitialAd.loadAd();
            // Recorded right after the request starts. The interval check at the next load
            // compares against this time, whether this load succeeds or fails.
            FbSourceHelper.setSourceLoadTime();
        }
    }
}
