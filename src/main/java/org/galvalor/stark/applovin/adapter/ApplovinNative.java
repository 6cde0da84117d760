/*
 * Adapts an AppLovin native ad to the stark native-ad framework. isSupport checks at run time that
 * the AppLovin ad class can be loaded. loadAd builds a fresh SingleApplovinNativeLoader for each
 * request and starts it. That loader asks AppLovinHelper for an ad by placement id and reports the
 * outcome through the base loader's succeed or fail, translating AppLovin error codes into
 * AdErrorCode values. A loaded AppLovinAd is wrapped in ApplovinStaticNativeAd, which copies its
 * texts and image URLs into the native content, draws the main image into the media view,
 * registers a holder view for impressions and opens the ad's click URL on click.
 */
package org.galvalor.stark.applovin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.applovin.api.AdError;
import com.applovin.api.AdEventHandler;
import com.applovin.api.AppLovinHelper;
import com.applovin.api.entity.AppLovinAd;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.impression.ImpressionInterface;
import org.galvalor.stark.core.natives.impression.ImpressionTracker;
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.openapi.StarkAdType;

public class ApplovinNative extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {

    private static final boolean DEBUG = false;
    protected static final String TAG = "Stark.ApplovinNative";

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Support holds only when the AppLovin ad class can be loaded by name. Any Throwable from the
     * lookup, such as a missing class, is swallowed and gives false, so a build without the
     * AppLovin library gets false instead of a crash.
     */
    @Override
    public boolean isSupport() {
        try {
            Class<?> aClass = Class.forName("com.applovin.api.entity.AppLovinAd");
            if (aClass != null) {
                return true;
            }
        } catch (Throwable ignored) {

        }
        return false;
    }

    /**
     * Each call gets its own loader, so concurrent requests share no loader state; the loader
     * holds the context and listener for that request only.
     */
    @Override
    public void loadAd(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener customEventNativeListener) throws JSONException {

        new SingleApplovinNativeLoader(context, requestParameter, customEventNativeListener).load();

    }

    @Override
    public void destroy() {

    }

    /**
     * The parse tag and the source tag return the same code, so the two never differ for this
     * network.
     */
    @Override
    public String getSourceParseTag() {
        return "al";
    }

    @Override
    public String getSourceTag() {
        return "al";
    }


    /**
     * Native ad built from one AppLovinAd. It keeps its own reference to the ad for click handling
     * and a lazily created impression tracker that the tracking and cleanup methods share.
     */
    static class ApplovinStaticNativeAd extends BaseStaticNativeAd<AppLovinAd> implements ImpressionInterface {

        private AppLovinAd appLovinAd;

        /**
         * Created on the first onSupplementImpressionTracker call. onClear and onDestroy clear it
         * but do not reset it to null, so a later call reuses the same tracker.
         */
        private ImpressionTracker mImpressionTracker;

        public ApplovinStaticNativeAd(Context context, AbstractNativeAdLoader<AppLovinAd> adLoader, AppLovinAd data) {
            super(context, adLoader, data);
            this.appLovinAd = data;
        }

        @Override
        public void onSupplementImpressionTracker(NativeStaticViewHolder nativeViewHolder, List<? extends View> viewsList) {
            // Created once and kept across calls, rooted at the main view.
            if (mImpressionTracker == null) {
                //noinspection ConstantConditions
                mImpressionTracker = new ImpressionTracker(nativeViewHolder.getMainView());
            }
            // With a media view present, the whole main view is registered for impressions;
            // without one, only the title view is.
            if (nativeViewHolder.getMediaView() != null) {
                //noinspection ConstantConditions
                mImpressionTracker.addView(nativeViewHolder.getMainView(), this);
            } else {
                mImpressionTracker.addView(nativeViewHolder.getTitleView(), this);
            }
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder nativeViewHolder, List<? extends View> viewsList) {
            // The main view gets this ad as its click target only when the base supplies a click
            // handler; with none, no click listener is set here.
            if (getNativeClickHandler() != null) {
                getNativeClickHandler().setOnClickListener(nativeViewHolder.getMainView(), this);
            }
            // Earlier children of the media view are removed first, so preparing the same holder
            // again leaves a single image instead of stacking them.
            if (nativeViewHolder.getMediaView() != null) {
                //noinspection ConstantConditions
                nativeViewHolder.getMediaView().removeAllViews();
                // The image view fills the media view and is center-cropped, so an image of any
                // aspect ratio covers it without empty bands.
                ImageView imageView = new ImageView(nativeViewHolder.getMediaView().getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(layoutParams);
                //noinspection ConstantConditions
                nativeViewHolder.getMediaView().addView(imageView);
                //noinspection ConstantConditions
                if (getMainImageUrl() != null) {
                    //noinspection ConstantConditions
                    NativeImageHelper.loadImage(imageView, getMainImageUrl());
                }
            }
        }

        @Override
        public void onClear(View view) {
            if (mImpressionTracker != null) {
                mImpressionTracker.clear();
            }
        }

        @Override
        protected void onDestroy() {
            if (mImpressionTracker != null) {
                mImpressionTracker.clear();
            }
        }

        /**
         * Takes the text, call to action, title and both image URLs from the AppLovin ad; the ad
         * is marked as native, not banner.
         */
        @Override
        public void setContentNative(AppLovinAd object) {
            String cta = object.getCallToAction();
            String title = object.getTitle();
            String adbody = object.getText();
            String iconImage = object.getIconUrl();
            String mainImage = object.getBannerUrl();

            // The banner URL becomes the main image.
            BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this).setText(adbody)
                    .setCallToAction(cta)
                    .setTitle(title)
                    .setIconImageUrl(iconImage)
                    .setMainImageUrl(mainImage)
                    .setBanner(false)
                    .setNative(true).build();
        }

        /**
         * Implements the ImpressionInterface callback by forwarding straight to notifyAdImpressed,
         * with no separate impression report of its own.
         */
        @Override
        public void recordImpression(View view) {
            notifyAdImpressed();
        }

        /**
         * The base click handling always runs first. The ad is then opened through AdEventHandler
         * and a click is notified only when the ad and its click URL are both present, so an ad
         * with an empty click URL records no click here.
         */
        @Override
        public void handleClick(View view) {
            super.handleClick(view);
            if (appLovinAd == null) {
                return;
            }
            if (TextUtils.isEmpty(appLovinAd.getClickUrl())) {
                return;
            }
            String clickDestinationUrl = appLovinAd.getClickUrl();
            AdEventHandler.handleClick(getContext(), clickDestinationUrl);
            notifyAdClicked();
        }

        /**
         * A zero minimum percentage and time, an isImpressionRecorded that always returns false
         * and a setImpressionRecorded that stores nothing mean this class sets no visibility
         * threshold and keeps no record of past impressions.
         */
        @Override
        public int getImpressionMinPercentageViewed() {
            return 0;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }

        @Override
        public boolean isImpressionRecorded() {
            return false;
        }

        @Override
        public void setImpressionRecorded() {

        }
    }


    /**
     * Loads one AppLovin ad per instance through its own AppLovinHelper; applovinStaticNativeAd
     * holds the last wrapper built by onStarkAdSucceed.
     */
    static class SingleApplovinNativeLoader extends AbstractNativeAdLoader<AppLovinAd> {

        private Context mContext;
        private ApplovinStaticNativeAd applovinStaticNativeAd;

        private AppLovinHelper mAppLovinHelper;

        public SingleApplovinNativeLoader(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener nativeListener) {
            super(context, requestParameter, nativeListener);
            mContext = context;
            mAppLovinHelper = new AppLovinHelper();
        }

        @Override
        public BaseStaticNativeAd<AppLovinAd> onStarkAdSucceed(AppLovinAd staticNativeAdObject) {
            // The loader passes itself as the ad's loader, tying the native ad back to the request
            // that produced it.
            applovinStaticNativeAd = new ApplovinStaticNativeAd(mContext, SingleApplovinNativeLoader.this, staticNativeAdObject);
            return applovinStaticNativeAd;
        }

        /**
         * Adds nothing to the base parsing.
         */
        @Override
        public String onParseJsonParameter(String jsonStrObject) throws JSONException {
            return super.onParseJsonParameter(jsonStrObject);
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE;
        }

        @Override
        public void onStarkAdLoad() {
            // Callback results go to the base loader: a non-null ad goes to succeed, and a null ad
            // fails with NETWORK_NO_FILL.
            AppLovinHelper.AdCallback adCallback = new AppLovinHelper.AdCallback() {

                public void onAdLoaded(final AppLovinAd appLovinAd) {
                    if (appLovinAd != null) {
                        succeed(appLovinAd);
                    } else {
                        fail(AdErrorCode.NETWORK_NO_FILL);
                    }

                }

                public void onAdFailed(final AdError adError) {
                    AdErrorCode adErrorCode;
                    // AppLovin codes 10 to 15 map to core codes and any other code becomes
                    // UNSPECIFIED. For example, 14 gives NETWORK_NO_FILL, 13 and 15 both give
                    // NETWORK_RETURN_NULL_RESULT, and 11 gives UNSPECIFIED, the same as an
                    // unlisted code.
                    switch (adError.getErrorCode()) {
                        case 10:
                            adErrorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case 11:
                            adErrorCode = AdErrorCode.UNSPECIFIED;
                            break;
                        case 12:
                            adErrorCode = AdErrorCode.NETWORK_INVALID_PARAMETER;
                            break;
                        case 13:
                            adErrorCode = AdErrorCode.NETWORK_RETURN_NULL_RESULT;
                            break;
                        case 14:
                            adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case 15:
                            adErrorCode = AdErrorCode.NETWORK_RETURN_NULL_RESULT;
                            break;
                        default:
                            adErrorCode = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    fail(adErrorCode);

                }
            };
            // The request uses getPlacementId() from the base loader and the context given at
            // construction.
            mAppLovinHelper.loadAd(mContext, getPlacementId(), adCallback);
        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }
    }

}
