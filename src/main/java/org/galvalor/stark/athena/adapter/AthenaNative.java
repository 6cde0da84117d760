/*
 * Serves native ads built from offers that OfferManager loads, under the source tag "ath". loadAd
 * starts an AthenaNativeLoader, which fetches an OfferResult on a background thread. Back on the
 * UI thread, it either passes the first unexpired offer to succeed or fails with an AdErrorCode.
 * Each offer is wrapped in an AthenaStaticNativeAd, which fills its content from one randomly
 * chosen offer content and copies the offer's tracker lists into the base ad parameter. On click,
 * it builds an AdRequest through RequestBuilder, tries a deep link for deep-link creatives and
 * rewrites the click trackers; impressions are notified locally and reported to OfferManager in
 * the background.
 */
package org.galvalor.stark.athena.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.tools.athene.AdRequest;
import com.tools.athene.ClickHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.galvalor.stark.athena.AthenaAnalyze;
import org.galvalor.stark.athena.request.RequestBuilder;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.bodensee.BaseAnalyze;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.impression.ImpressionInterface;
import org.galvalor.stark.core.natives.impression.ImpressionTracker;
import org.galvalor.stark.core.offer.OfferManager;
import org.galvalor.stark.core.offer.model.OfferAd;
import org.galvalor.stark.core.offer.model.OfferContent;
import org.galvalor.stark.core.offer.model.OfferResult;
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.openapi.StarkAdType;

public class AthenaNative extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {

    private static final String TAG = "";
    private static final boolean DEBUG = false;

    /**
     * After base setup, AthenaAnalyze is registered in the shared BaseAnalyze cache under the key
     * "AthenaNative", so that cache maps this network to its analyzer class.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        BaseAnalyze.canAnalyzeCache.put("AthenaNative", AthenaAnalyze.class);

    }

    @Override
    public boolean isSupport() {
        return true;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener customEventNativeListener) throws JSONException {
        AthenaNativeLoader nativeLoader = new AthenaNativeLoader(context, requestParameter, customEventNativeListener);
        nativeLoader.load();
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getSourceParseTag() {
        return "ath";
    }

    @Override
    public String getSourceTag() {
        return "ath";
    }

    /**
     * Extends the raw AbstractNativeAdLoader type, which is why onStarkAdSucceed receives an
     * Object and casts it to OfferAd. The context and parameter fields keep the request values for
     * the background load.
     */
    static class AthenaNativeLoader extends AbstractNativeAdLoader {
        private Context context;
        private org.galvalor.stark.core.natives.NativeRequestParameter parameter;


        AthenaNativeLoader(@NotNull Context context, @NotNull org.galvalor.stark.core.natives.NativeRequestParameter parameter, @Nullable CustomEventNativeListener customEventNativeListener) {
            super(context, parameter, customEventNativeListener);
            this.parameter = parameter;
            this.context = context;
        }

        @NotNull
        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE;
        }

        @Override
        public void onStarkAdLoad() {

            // loadOffers runs on the Bolts background executor with the position id, the session
            // id and the negation of isOfferObj. Its result is handled on the UI thread executor,
            // so every succeed or fail call below happens on the main thread.
            Task.call(new Callable<OfferResult>() {
                @Override
                public OfferResult call() {
                    return OfferManager.getInstance().loadOffers(context, parameter.mAdPositionId, parameter.mSessionId, !parameter.isOfferObj);
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<OfferResult, Object>() {

                @Override
                public Object then(Task<OfferResult> task) {
                    OfferResult result = task.getResult();
                    // A null result fails with UPDATE_OFFER_FAIL.
                    if (result == null) {
                        fail(AdErrorCode.UPDATE_OFFER_FAIL);
                        return null;
                    }
                    // An invalid result reports its own error code when it carries one, and
                    // UPDATE_OFFER_FAIL_INVALID otherwise.
                    if (!result.isValid(true)) {
                        if (result.error == null) {
                            fail(AdErrorCode.UPDATE_OFFER_FAIL_INVALID);
                        } else
                            fail(result.error.getErrorCode());
                        return null;
                    }
                    // hand over the first offer that has not expired
                    for (List<OfferAd> offerGroup : result.getOfferGroups()) {
                        // Null or empty groups and null ads are skipped, and groups are scanned in
                        // order; with groups [[], [A expired, B]], the ad passed to succeed is B.
                        if (offerGroup == null || offerGroup.size() == 0) {
                            continue;
                        }
                        for (OfferAd ad : offerGroup) {
                            if (ad == null) {
                                continue;
                            }
                            if (!ad.isExpired()) {
                                succeed(ad);
                                return null;
                            }
                        }
                    }


                    // Reached only when no group held an unexpired offer. The result's own error
                    // takes precedence over UPDATE_OFFER_FAIL_EXPIRED, so every path ends in
                    // exactly one succeed or fail call.
                    if (result.error == null) {
                        fail(AdErrorCode.UPDATE_OFFER_FAIL_EXPIRED);
                    } else {
                        fail(result.error.getErrorCode());
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);


        }

        /**
         * Casts to OfferAd, the only type onStarkAdLoad passes to succeed.
         */
        @Nullable
        @Override
        public BaseStaticNativeAd<OfferAd> onStarkAdSucceed(Object staticNativeAdObject) {

            return createNativeAd((OfferAd) staticNativeAdObject);

        }

        @Nullable
        public BaseStaticNativeAd<OfferAd> createNativeAd(OfferAd ad) {

            return new AthenaStaticNativeAd(context, this, ad);

        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public boolean onStarkAdError(@NotNull AdErrorCode adErrorCode) {

            return false;
        }
    }

    /**
     * Native ad for one offer. The offer is required, since isExpired reads it without a null
     * check; the impression tracker is created on first use.
     */
    public static class AthenaStaticNativeAd extends BaseStaticNativeAd<OfferAd> implements ImpressionInterface {

        private OfferAd athenaAd;
        private ImpressionTracker impressionTracker;
        /**
         * sessionId and adPositionId are fixed at construction and are the values recordImpression
         * reports.
         */
        private String sessionId;
        private String adPositionId;

        @Override
        public void setContentNative(@Nullable OfferAd object) {
            applyAthenaAd(object);
        }

        public OfferAd getOfferAd() {
            return athenaAd;
        }

        public String getCreativeId() {
            return sessionId;
        }

        /**
         * Returns an empty string, not null, when no offer is held.
         */
        public String getBannerUrl() {
            if (athenaAd == null) {
                return "";
            }
            return athenaAd.getBannerUrl();
        }

        AthenaStaticNativeAd(@NotNull Context context, @NotNull AbstractNativeAdLoader<OfferAd> adLoader,
                             @NotNull OfferAd ad) {
            super(context, adLoader, ad);
            athenaAd = ad;
            // Read from the loader's getMLoadAdBase() once at construction and kept as this ad's
            // own copy.
            adPositionId = adLoader.getMLoadAdBase().mAdPositionId;
            // The offer's creative id serves as the session id, which getCreativeId returns and
            // impression reporting sends.
            sessionId = ad.getCreativeId();
        }

        @Override
        protected void onPrepare(@NotNull NativeStaticViewHolder adHolder, @NotNull List list) {

            // The main view, when there is one, is added to the holder's view list, so it gets the
            // click listener along with the other views.
            List<View> clickableViews = adHolder.getViews();
            if (adHolder.getMainView() != null) {
                clickableViews.add(adHolder.getMainView());
            }

            // All clickable views share one listener; with an empty list and no main view, no view
            // gets a listener. Each click builds a fresh AdRequest and handles deep-link tracking
            // before notifyAdClicked, so the click trackers are already rewritten when the click
            // is notified.
            if (clickableViews.size() != 0) {
                View.OnClickListener defaultClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdRequest request = RequestBuilder.buildRequest(getContext(), AthenaStaticNativeAd.this);
                        handleClickTracking(getContext(), request);
                        notifyAdClicked();
                    }
                };

                for (View clickableView : clickableViews) {
                    clickableView.setOnClickListener(defaultClickListener);
                }

            }

            // Images load only when a main view exists. The main image goes to the media view if
            // there is one, otherwise to the plain main image view, and nothing loads for an empty
            // URL.
            if (adHolder.getMainView() == null)
                return;
            String imgUrl = getMainImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                if (adHolder.getMediaView() != null) {
                    adHolder.getMediaView().addMediaView(adHolder, imgUrl);
                } else if (adHolder.getMainImageView() != null) {
                    //默认图片样式
                    NativeImageHelper.loadImage(adHolder.getMainImageView(), imgUrl);
                }
            }

            // The icon URL is passed to the icon view without the emptiness check the main image
            // gets.
            if (adHolder.getAdIconView() != null) {
                adHolder.getAdIconView().addAIconView(adHolder, getIconImageUrl());
            }

        }

        /**
         * An ad is valid only while its offer has not expired and the ad has not been destroyed.
         */
        @Override
        public boolean isValidAd() {
            return !isExpired() && !isDestroyed();
        }

        @Override
        public void onSupplementImpressionTracker(@NotNull NativeStaticViewHolder adHolder, @NotNull List viewList) {
            // The base tracking always runs first; this method adds its own tracker only when
            // there is a main view.
            super.onSupplementImpressionTracker(adHolder, viewList);

            if (adHolder.getMainView() == null) {
                return;
            }

            if (impressionTracker == null) {
                impressionTracker = new ImpressionTracker(adHolder.getMainView());
            }

            // Exactly one view is registered, chosen in the order media view, main image view,
            // title view, main view. For a holder with only a title and a main view, the title is
            // tracked.
            if (adHolder.getMediaView() != null) {
                impressionTracker.addView(adHolder.getMediaView(), this);
            } else if (adHolder.getMainImageView() != null) {
                impressionTracker.addView(adHolder.getMainImageView(), this);
            } else if (adHolder.getTitleView() != null) {
                impressionTracker.addView(adHolder.getTitleView(), this);
            } else {

                impressionTracker.addView(adHolder.getMainView(), this);
            }
        }

        @Override
        public boolean isExpired() {
            return athenaAd.isExpired();
        }

        @Override
        protected void onDestroy() {

            if (impressionTracker != null) {
                impressionTracker.clear();

            }
        }

        /**
         * A null offer, an empty content list or a null picked content changes nothing, leaving
         * the content, mAdId and the trackers as they were.
         */
        public void applyAthenaAd(@Nullable OfferAd athenaAd) {
            if (athenaAd == null) {
                return;
            }
            List<OfferContent> contents = athenaAd.getContents();
            if (contents != null && contents.size() != 0) {
                // one of the offer's contents is picked at random
                OfferContent athenaContent = contents.get(new Random().nextInt(contents.size()));
                // For three contents, nextInt(3) gives 0, 1 or 2, so a later call may show
                // different text and images.
                if (athenaContent == null) {
                    return;
                }

                BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this).setText(athenaContent.getText())
                        .setCallToAction(athenaContent.getCallToAction())
                        .setTitle(athenaContent.getTitle())
                        .setIconImageUrl(athenaContent.getIconUrl())
                        .setMainImageUrl(athenaContent.getMainImageUrl())
                        .setBanner(false)
                        .setNative(true).build();


                // The ad id comes from the offer's creative id, the same value stored as
                // sessionId.
                mAdId = athenaAd.getCreativeId();


                // Each tracker list replaces the parameter's list only when the offer's list is
                // non-empty, so an empty offer list keeps whatever the parameter already held.
                List<String> impressionTrackers = athenaAd.getImpressionTrackers();
                if (impressionTrackers != null && !impressionTrackers.isEmpty()) {
                    mBaseAdParameter.impressionTacking = impressionTrackers;
                }

                List<String> clickTrackers = athenaAd.getClickTrackers();
                if (clickTrackers != null && !clickTrackers.isEmpty()) {
                    mBaseAdParameter.clickTracking = clickTrackers;
                }

                List<String> noFillingTacking = athenaAd.getNoFillTrackers();
                if (noFillingTacking != null && !noFillingTacking.isEmpty()) {
                    mBaseAdParameter.noFillingTacking = noFillingTacking;
                }
            }


        }

        /**
         * The impression is notified at once on the calling thread. The OfferManager report then
         * runs on the background executor with the position id and session id captured at
         * construction.
         */
        @Override
        public void recordImpression(View view) {

            notifyAdImpressed();
            Task.call(new Callable<Void>() {
                @Override
                public Void call() {
                    OfferManager.getInstance().reportImpression(getContext(), adPositionId, sessionId);
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);

        }

        /**
         * Only a non-null request whose creative type is 4, the case the code names a deep link,
         * goes further; any other click leaves the trackers untouched and opens nothing here.
         */
        private void handleClickTracking(final Context context, AdRequest adRequest) {
            if (adRequest == null)
                return;

            boolean isDeeplink = 4 == adRequest.getCreativeType();
            if (!isDeeplink) {
                return;
            }
            // The deep link is opened before the trackers are rewritten, because the suffix
            // records whether it opened.
            boolean deepLinkOpened = ClickHelper.openDeepLink(context, adRequest);

            // Every click tracker gets the suffix, so "t?id=7" becomes "t?id=7&isdeeplink=1" when
            // the deep link opened. The stored list is replaced; a later click swaps the earlier
            // suffix for its own.
            String deepLinkSuffix = deepLinkOpened ? "&isdeeplink=1" : "&isdeeplink=0";

            NativeRequestParameter parameter = (NativeRequestParameter) mBaseAdParameter;
            if (parameter.clickTracking != null && parameter.clickTracking.size() != 0) {
                ArrayList<String> updatedClickTracking = new ArrayList<>();
                for (String clickTracker : parameter.clickTracking) {
                    // The pattern is anchored at the end of the string, so an isdeeplink parameter
                    // elsewhere in the URL is kept and only a trailing one is replaced.
                    updatedClickTracking.add(clickTracker.replaceFirst("&isdeeplink=[01]$", "") + deepLinkSuffix);
                }
                if (updatedClickTracking.size() == parameter.clickTracking.size()) {
                    parameter.clickTracking = updatedClickTracking;
                }
            }

        }

        /**
         * Zero thresholds, an isImpressionRecorded that always returns false and a
         * setImpressionRecorded that does nothing mean this class adds no visibility threshold and
         * keeps no record of past impressions.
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


}
