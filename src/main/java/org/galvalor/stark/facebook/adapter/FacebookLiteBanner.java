/*
 * Shows a Facebook 320x50 AdView as a banner through the Stark native-ad loader pipeline.
 * FacebookAdLoader applies the same FbSourceHelper throttling as the interstitial adapter, then
 * builds the AdView and its listener. When the SDK reports a load, succeed leads to
 * onStarkAdSucceed, which wraps the view in a FacebookStaticBannerAd. That wrapper's onPrepare
 * places the view into the caller's ad-choice FrameLayout, and its onDestroy releases the view.
 * Clicks and impressions reach the wrapper only after it exists.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * Banner adapter that shows a Facebook AdView at a fixed 50 dp height. It goes through the native
 * loader pipeline, and each load builds a new loader.
 */
public class FacebookLiteBanner extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {
    public static final String TAG = "Stark.FacebookLiteBanner";
    public static final boolean DEBUG = false;
    /**
     * Only the loader from the most recent loadAd is kept, and destroy reaches that one alone.
     */
    private FacebookAdLoader facebookAdLoader;

    @Override
    public void destroy() {
        if (facebookAdLoader != null) {
            facebookAdLoader.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Support depends on whether the SDK's AdView class resolves. A ClassNotFoundException
            // gives false.
            Class adViewClass = Class.forName("com.facebook.ads.AdView");
            if (adViewClass != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter requestParameters, CustomEventNativeListener customEventAdListener) throws JSONException {
        // Each call builds a new loader, matching the one-load-per-loader rule noted in
        // onStarkAdLoad.
        facebookAdLoader = new FacebookAdLoader(context, requestParameters, customEventAdListener);
        facebookAdLoader.load();
    }

    @Override
    public String getSourceParseTag() {
        return "anln";
    }

    @Override
    public String getSourceTag() {
        return "an";
    }


    static class FacebookAdLoader extends AbstractNativeAdLoader<AdView> {
        public static final String TAG = "Stark.FacebookLiteBanner";
        public static final boolean DEBUG = false;

        private FacebookStaticBannerAd facebookStaticBannerAd;
        /**
         * Kept here so that both the AdView and the wrapper are built from the same context.
         */
        private Context mContext;
        private AdView adView;

        public FacebookAdLoader(Context context, NativeRequestParameter requestParameters, CustomEventNativeListener customEventAdListener) {
            super(context, requestParameters, customEventAdListener);
            mContext = context;
        }

        @Override
        public void onStarkAdLoad() {
            // Checked in the same order as the interstitial: too-frequent protection, then load
            // interval. The AdView is created only when both pass.
            if (!FbSourceHelper.isOverTooFrequentProtection()) {
                fail(AdErrorCode.SOURCE_IN_TOO_FREQUENT_PROTECTION);
                return;
            }

            if (!FbSourceHelper.isOverLoadIntervalLimit()) {
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }

            // Each loader loads once, so callbacks and succeed() refer to this load's view.
            adView = new AdView(mContext, getPlacementId(), AdSize.BANNER_HEIGHT_50);
            adView.setAdListener(new AdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    // The mediation error code has no case here, so it ends as UNSPECIFIED like
                    // any other unlisted code.
                    AdErrorCode code = AdErrorCode.UNSPECIFIED;
                    switch (adError.getErrorCode()) {
                        case AdError.SERVER_ERROR_CODE:
                            code = AdErrorCode.SERVER_ERROR;
                            break;
                        case AdError.INTERNAL_ERROR_CODE:
                            code = AdErrorCode.INTERNAL_ERROR;
                            break;
                        case AdError.NETWORK_ERROR_CODE:
                            code = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case AdError.NO_FILL_ERROR_CODE:
                            code = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                            code = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            // Updates the throttle state shared with the interstitial adapter.
                            FbSourceHelper.setLoadedTooFrequently();
                            break;
                    }
                    // The failed view is of no further use, so it is released here.
                    adView.destroy();
                    fail(code);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Passes the same view created above to succeed, which leads to
                    // onStarkAdSucceed.
                    if (adView != null) {
                        succeed(adView);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // A click that arrives before onStarkAdSucceed has built the wrapper is
                    // dropped.
                    if (FacebookAdLoader.this.facebookStaticBannerAd != null) {
                        FacebookAdLoader.this.facebookStaticBannerAd.notifyAdClicked();
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // An impression is forwarded only once the wrapper exists.
                    if (FacebookAdLoader.this.facebookStaticBannerAd != null) {
                        FacebookAdLoader.this.facebookStaticBannerAd.notifyAdImpressed();
                    }
                }
            });
            adView.loadAd();
            // This timestamp feeds the interval check of the next load from either adapter.
            FbSourceHelper.setSourceLoadTime();
        }

        @Nullable
        @Override
        public BaseStaticNativeAd<AdView> onStarkAdSucceed(AdView ad) {
            // Stored so that the listener can forward clicks and impressions, and so that
            // onStarkAdDestroy can release the view.
            facebookStaticBannerAd = new FacebookStaticBannerAd(mContext, this, ad);
            return facebookStaticBannerAd;
        }

        @Override
        public boolean onStarkAdError(@NotNull AdErrorCode code) {
            return false;
        }

        @Override
        public void onStarkAdDestroy() {
            // If the load never succeeded, no wrapper exists and nothing is released here.
            if (facebookStaticBannerAd != null) {
                facebookStaticBannerAd.onDestroy();
            }
        }

        @NotNull
        @Override
        public StarkAdType onStarkAdStyle() {
            // Matches the fixed BANNER_HEIGHT_50 size requested when the AdView is built.
            return StarkAdType.TYPE_BANNER_320X50;
        }
    }


    static class FacebookStaticBannerAd extends BaseStaticNativeAd<AdView> {
        public static final String TAG = "Stark.FacebookLiteBanner";
        public static final boolean DEBUG = false;
        private ViewGroup container;
        /**
         * The view comes from the constructor. setContentNative ignores its argument.
         */
        private AdView adView;

        public FacebookStaticBannerAd(@NotNull Context context, @NotNull AbstractNativeAdLoader<AdView> adLoader,
                @Nullable AdView adView) {
            super(context, adLoader, adView);
            this.adView = adView;
        }

        @Override
        public void setContentNative(@Nullable AdView ad) {
            // Marks the content as a banner rather than a native ad. The AdView itself is placed
            // later, in onPrepare.
            BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this).setBanner(true).setNative(false).build();
        }

        @Override
        protected void onPrepare(@NotNull NativeStaticViewHolder staticViewHolder, @NotNull @Nullable List<? extends View> clickViews) {
            try {
                // The banner is placed only when the holder supplies a FrameLayout ad-choice
                // group. Otherwise nothing is shown, and any exception is swallowed without a
                // report.
                if (staticViewHolder != null && staticViewHolder.getAdChoiceViewGroup() != null) {
                    if (staticViewHolder.getAdChoiceViewGroup() instanceof FrameLayout) {
                        container = staticViewHolder.getAdChoiceViewGroup();
                        // Clears the container so that this banner is its only child.
                        container.removeAllViews();
                        if (adView != null) {
                            // A View can have only one parent, so preparing again moves the
                            // banner. The old parent loses all its children, not only the banner.
                            ViewGroup parent = (ViewGroup) adView.getParent();
                            if (parent != null) {
                                parent.removeAllViews();
                            }
                            container.addView(adView);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onDestroy() {
            // Called through the loader's onStarkAdDestroy, and releases the SDK view.
            if (adView != null) {
                adView.destroy();
            }
        }
    }
}
