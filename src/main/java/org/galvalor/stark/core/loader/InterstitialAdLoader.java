/*
 * Supplies the interstitial pieces of the loader flow through AdLoaderFactory. createLoader
 * returns a sequential loader whose groups are each loaded by InterstitialParallelLoader, which
 * builds InterstitialRequestParameter through requestConfig.fillParameter and uses the
 * AdCacheManager singleton as its cache. toWrapperAd puts the loaded wrapper's static interstitial
 * into the InterstitialAd given by setInterstitialAd, so that must be set before any result is
 * converted.
 */
package org.galvalor.stark.core.loader;

import android.content.Context;

import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.cache.AdCache;
import org.galvalor.stark.core.cache.AdCacheManager;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.core.strategy.model.AdSourceInfo;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.InterstitialAd;
import org.galvalor.stark.openapi.InterstitialAdOptions;
import org.galvalor.stark.openapi.StarkAdType;

public class InterstitialAdLoader extends AdLoaderFactory {

    private InterstitialAd interstitialAd;

    public InterstitialAdLoader(Context context, String adPositionId, String unitId, InterstitialAdOptions interstitialAdOptions) {
        super(context, adPositionId, unitId, interstitialAdOptions);
    }

    public AbstractSequentialAdLoader createInterstitialLoader(Context context, InterstitialAdOptions adOptions, AdRequestConfig requestConfig) {
        return new InterstitialSequentialLoader(context, adOptions, requestConfig);
    }

    @Override
    public StarkAdType getAdType() {
        return StarkAdType.TYPE_INTERSTITIAL;
    }

    /**
     * Does nothing for interstitials.
     */
    @Override
    public void onConfigChanged(AdRequestConfig requestConfig) {

    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /**
     * Returns the same InterstitialAd instance each time, with its static ad replaced.
     */
    public InterstitialAd toInterstitialAd(BaseStaticaAdsWrapper wrapper) {

        interstitialAd.setStaticInterstitialAd(wrapper.mStaticInterstitialAd);
        return interstitialAd;
    }

    static class InterstitialSequentialLoader extends AbstractSequentialAdLoader<InterstitialAdOptions> {

        public InterstitialSequentialLoader(Context context, InterstitialAdOptions adOptions, AdRequestConfig requestConfig) {
            super(context, adOptions, requestConfig);
        }

        @Override
        public AbstractParallelAdLoader createLoader(Context context, AdRequestConfig requestConfig, InterstitialAdOptions adOptions) {
            return new InterstitialParallelLoader(context, adOptions, requestConfig);
        }
    }

    static class InterstitialParallelLoader extends AbstractParallelAdLoader<InterstitialAdOptions> {

        public InterstitialParallelLoader(Context context, InterstitialAdOptions options, AdRequestConfig requestConfig) {
            super(context, options, requestConfig);
        }

        @Override
        public BaseAdParameter createAdParameter(AdRequestConfig requestConfig, AdSourceInfo ads) {
            return requestConfig.fillParameter(new InterstitialRequestParameter(), ads, getStarkAdType());
        }

        @Override
        public AdCache<BaseStaticaAdsWrapper> getCache() {
            // A shared singleton, so every loader instance sees the same cached interstitials.
            return AdCacheManager.getInstance();
        }

        public StarkAdType getStarkAdType() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }
    }


    @Override
    public BaseWrapperAd toWrapperAd(BaseStaticaAdsWrapper wrapper) {
        return toInterstitialAd(wrapper);
    }

    @Override
    public AbstractSequentialAdLoader createLoader(Context context, AdOptions adOptions, AdRequestConfig requestConfig) {
        // adOptions must be InterstitialAdOptions; any other type fails the cast.
        return createInterstitialLoader(context, (InterstitialAdOptions) adOptions, requestConfig);
    }

}
