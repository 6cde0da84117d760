/*
 * Runs one unit load through to its listener. load checks the host's permission and that the
 * position is open, creates a UnitRequestEvent, and asks AdStrategyLoader for the strategy.
 * onStrategyLoaded builds an AdRequestConfig from the remote config and the options, lets the
 * subclass adjust it and create the sequential loader, and feeds that loader the strategy. A
 * loaded ad goes through deliver, which may preload images, and then handOn; a failure goes
 * through fail. Both handOn and fail clear the loading flag and report the unit event at most
 * once, so a new load can start afterwards.
 */
package org.galvalor.stark.core.loader;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.function.Supplier;

import org.galvalor.stark.common.StarkControl;
import org.galvalor.stark.config.GlobalConfig;
import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.AdBaseListener;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.bodensee.TrackingReporter;
import org.galvalor.stark.core.cache.AdCache;
import org.galvalor.stark.core.cache.AdCacheManager;
import org.galvalor.stark.core.strategy.model.AdSourceInfo;
import org.galvalor.stark.core.bodensee.event.PrepareImageEvent;
import org.galvalor.stark.core.bodensee.event.UnitRequestEvent;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.strategy.StrategyManager;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.NativeImage;
import org.galvalor.stark.openapi.NativeImageBridge;
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * One unit's load: asks the host, checks the position is open, gets the strategy, then runs its
 * groups through the subclass's sequential loader and hands the ad to the listener as the
 * subclass's public type. The listener hears once per load.
 */
public abstract class AdLoaderFactory implements AdStrategyLoader.StrategyListener {

    protected Context context;
    protected String adPositionId;
    protected String unitId;
    protected AdOptions adOptions;

    private AdBaseListener adListener;
    private AdStrategyLoader strategyLoader;
    private AbstractSequentialAdLoader loader;
    /**
     * This is set only after the checks in load pass, and cleared by handOn, fail and destroy.
     * While it is set, load does nothing.
     */
    private boolean loading;
    /**
     * A new event is created for each load and nulled once it is reported, so a load reports its
     * unit event at most once.
     */
    private UnitRequestEvent unitRequestEvent;

    public AdLoaderFactory(Context context, String adPositionId, String unitId, AdOptions adOptions) {
        this.context = context;
        this.adPositionId = adPositionId;
        this.unitId = unitId;
        this.adOptions = adOptions;
    }

    public abstract StarkAdType getAdType();

    public abstract void onConfigChanged(AdRequestConfig requestConfig);

    public abstract BaseWrapperAd toWrapperAd(BaseStaticaAdsWrapper wrapper);

    public abstract AbstractSequentialAdLoader createLoader(Context context, AdOptions adOptions, AdRequestConfig requestConfig);

    /**
     * Groups in sequence, each group's sources in parallel with parameters of the given kind,
     * every fill kept in the one ad cache.
     */
    protected AbstractSequentialAdLoader createGroupLoader(Context context, AdOptions adOptions, AdRequestConfig requestConfig,
                                                           final Supplier<? extends BaseAdParameter> newParameter) {
        // Each group gets its own parallel loader, and the supplier is called once for each
        // source's parameter.
        return new AbstractSequentialAdLoader<AdOptions>(context, adOptions, requestConfig) {
            @Override
            public AbstractParallelAdLoader createLoader(Context context, AdRequestConfig requestConfig, AdOptions adOptions) {
                return new AbstractParallelAdLoader<AdOptions>(context, adOptions, requestConfig) {
                    @Override
                    public BaseAdParameter createAdParameter(AdRequestConfig requestConfig, AdSourceInfo ads) {
                        // fillParameter copies the request's ids and timings plus the source's
                        // class and weight onto the new parameter, tagged with this loader's ad
                        // type.
                        return requestConfig.fillParameter(newParameter.get(), ads, getAdType());
                    }

                    @Override
                    public AdCache<BaseStaticaAdsWrapper> getCache() {
                        // Every group loader, in every unit, puts its fills into the same
                        // process-wide cache from AdCacheManager.
                        return AdCacheManager.getInstance();
                    }
                };
            }
        };
    }

    public void setAdListener(AdBaseListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void load() {
        // A repeat call while a load is running is ignored, and the listener is not told.
        if (loading) {
            return;
        }
        if (!StarkControl.isAllowLoaderAd(unitId, adPositionId)) {
            // This rejection happens before a unit event is created for the load, so the listener
            // hears the error but this load reports no unit event.
            fail(AdErrorCode.LOAD_AD_NOT_ALLOWED);
            return;
        }
        if (!GlobalConfig.getInstance(context).isPositionOpen(adPositionId)) {
            fail(AdErrorCode.AD_POSITION_CLOSED);
            return;
        }
        loading = true;
        // The event is created here, so its take_time spans strategy and source loading through to
        // the final result.
        unitRequestEvent = new UnitRequestEvent(unitId).setAdInfo(unitId, adPositionId).setAdType(getAdType());
        // The caller's default strategy is registered for the position before the strategy is
        // requested.
        StrategyManager.getInstance().setDefaultStrategy(adPositionId, adOptions.getDefaultStrategy());
        strategyLoader = new AdStrategyLoader(context);
        // This factory then receives onStrategyLoaded or onStrategyFailed.
        strategyLoader.setCallback(this);
        strategyLoader.requestStrategy(adPositionId, unitId);
    }

    @Override
    public void onStrategyLoaded(StrategyResult loadResult) {
        // A fresh config is built for each strategy result; requestCount stays 1 and the ids stay
        // unset here unless onConfigChanged or the loader sets them.
        AdRequestConfig requestConfig = new AdRequestConfig();
        requestConfig.unitId = unitId;
        requestConfig.adPositionId = adPositionId;
        requestConfig.timeout = StarkRemoteConfig.getSourceRequestTimeout(adPositionId);
        requestConfig.bestWaitingTime = StarkRemoteConfig.getBestWaitingTime(adPositionId);
        requestConfig.shouldPrepareIcon = adOptions.isShouldPrepareIcon();
        requestConfig.shouldPrepareBanner = adOptions.isShouldPrepareBanner();
        // The subclass hook runs after the common values are set, so it can override any of them
        // before the loader is created.
        onConfigChanged(requestConfig);
        loader = createLoader(context, adOptions, requestConfig);
        // The loader's result is routed into deliver or fail, so the listener is always told
        // through the same two paths.
        loader.setListener(new AdLoadListener2() {
            @Override
            public void onAdLoaded(BaseStaticaAdsWrapper ads) {
                deliver(ads);
            }

            @Override
            public void onAdFailed(AdErrorCode errorCode) {
                fail(errorCode);
            }
        });
        // The loader starts only after its listener is set, so a result reported at once is not
        // lost.
        loader.onStrategyLoaded(loadResult.strategy);
    }

    @Override
    public void onStrategyFailed(AdErrorCode errorCode) {
        fail(errorCode);
    }

    /**
     * A native ad's icon and main image are fetched first when the options ask; if they cannot
     * be, the load fails with IMAGE_PREPARE_FAIL.
     */
    private void deliver(final BaseStaticaAdsWrapper ads) {
        // Only a native ad can need images; for other kinds ad is null and urls stays empty.
        final BaseStaticNativeAd ad = ads.mStaticNativeAd;
        ArrayList<String> urls = new ArrayList<>();
        // A null or empty url is skipped, so an ad that asks to prepare an icon it lacks goes
        // straight on.
        if (ad != null && ad.getShouldPrepareIcon() && !TextUtils.isEmpty(ad.getIconImageUrl())) {
            urls.add(ad.getIconImageUrl());
        }
        if (ad != null && ad.getShouldPrepareBanner() && !TextUtils.isEmpty(ad.getMainImageUrl())) {
            urls.add(ad.getMainImageUrl());
        }
        // With nothing to fetch, no prepare image event is reported and the ad is handed on at
        // once.
        if (urls.isEmpty()) {
            handOn(ads);
            return;
        }
        NativeImageHelper.preloadImage(context, urls, new NativeImageBridge.ImageBridgeListener() {
            @Override
            public void onImagesCached(ArrayList<NativeImage> images) {
                // Each cached image is matched back to the icon or main image by url. If both
                // share one url, both get the same drawable.
                for (NativeImage image : images) {
                    if (ad.getIconImage() != null && TextUtils.equals(image.getUrl(), ad.getIconImageUrl())) {
                        ad.getIconImage().setDrawable(image.getDrawable());
                    }
                    if (ad.getMainImage() != null && TextUtils.equals(image.getUrl(), ad.getMainImageUrl())) {
                        ad.getMainImage().setDrawable(image.getDrawable());
                    }
                }
                // The prepare event is reported before handOn, so it comes before this load's unit
                // event.
                reportPrepareImage(ad, AdErrorCode.RESULT_0K);
                handOn(ads);
            }

            @Override
            public void onImagesFailedToCache() {
                reportPrepareImage(ad, AdErrorCode.IMAGE_PREPARE_FAIL);
                // The ad is not passed to the listener; only the error reaches it.
                fail(AdErrorCode.IMAGE_PREPARE_FAIL);
            }
        });
    }

    private void reportPrepareImage(BaseStaticNativeAd ad, AdErrorCode result) {
        // The event uses the ad's own parameter, so it carries that source's ids, and setAdInfo
        // stamps the prepare time there.
        BaseAdParameter parameter = ad.mBaseAdParameter;
        TrackingReporter.report(context, new PrepareImageEvent(parameter.getTrackKey())
                .setAdInfo(parameter, ad.mAdId).setResult(result).setAdType(getAdType()));
    }

    private void handOn(BaseStaticaAdsWrapper ads) {
        // The flag is cleared before the listener runs, so the listener may call load again.
        loading = false;
        reportUnitRequest(AdErrorCode.RESULT_0K);
        if (adListener != null) {
            // toWrapperAd turns the internal wrapper into the subclass's public ad type. With no
            // listener set, the ad is passed to no one.
            adListener.onAdLoaded(toWrapperAd(ads));
        }
    }

    private void fail(AdErrorCode errorCode) {
        // As in handOn, the flag is cleared first so a listener can retry from inside onAdFail.
        loading = false;
        reportUnitRequest(errorCode);
        if (adListener != null) {
            adListener.onAdFail(errorCode);
        }
    }

    private void reportUnitRequest(AdErrorCode errorCode) {
        // This is null when load was rejected before starting, or when the result was already
        // reported.
        if (unitRequestEvent != null) {
            TrackingReporter.report(context, unitRequestEvent.setResult(errorCode));
            unitRequestEvent = null;
        }
    }

    /**
     * destroy resets both loaders and drops the listener, so a late result reaches no listener. It
     * also clears loading, so load can run again.
     */
    public void destroy() {
        loading = false;
        adListener = null;
        if (strategyLoader != null) {
            strategyLoader.reset();
        }
        if (loader != null) {
            loader.reset();
        }
    }
}
