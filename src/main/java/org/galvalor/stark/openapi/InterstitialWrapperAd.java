/*
 * Interstitial handle that keeps the whole loaded wrapper rather than one static ad. Its loader is
 * an anonymous InterstitialAdLoader whose toWrapperAd override stores the wrapper it receives and
 * returns this handle, so load callbacks get this same object back. Show, event and status calls
 * go to that wrapper. While no wrapper is stored, they fall back to doing nothing, not loaded,
 * expired, empty strings, weight -1 or singleton type NONE.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.AdBaseLoaderApi;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.loader.InterstitialAdLoader;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

/**
 * An interstitial slot that keeps the whole loaded wrapper, so a native source can fill it too: a
 * native one shows through InterstitialAdActivity.
 */
public class InterstitialWrapperAd extends BaseWrapperAd implements AdBaseLoaderApi<InterstitialWrapperAdListener> {

    /**
     * Owned by this handle; load, listener and loading state are forwarded here unchanged.
     */
    private final InterstitialAdLoader loader;
    /**
     * Set only by the loader's toWrapperAd override and null until the first successful load.
     */
    private BaseStaticaAdsWrapper wrapper;

    private InterstitialWrapperAd(Context context, String unitId, String adPositionId, InterstitialAdOptions options) {
        // The loader takes adPositionId before unitId, the reverse of the constructor's order.
        loader = new InterstitialAdLoader(context, adPositionId, unitId, options) {
            @Override
            public BaseWrapperAd toWrapperAd(BaseStaticaAdsWrapper ads) {
                // Each call replaces the stored wrapper, so destroy() and the getters act only on
                // the latest one.
                wrapper = ads;
                // Handing back this handle rather than a new object means the listener receives
                // the same InterstitialWrapperAd the host built.
                return InterstitialWrapperAd.this;
            }
        };
    }

    @Override
    public void load() {
        loader.load();
    }

    @Override
    public void setAdListener(InterstitialWrapperAdListener adListener) {
        loader.setAdListener(adListener);
    }

    @Override
    public boolean isLoading() {
        return loader.isLoading();
    }

    public void setEventListener(InterstitialWrapperEventListener listener) {
        // A listener given before any wrapper is stored is dropped, so it has to be set after the
        // load callback.
        if (wrapper != null) {
            wrapper.setEventListener(listener);
        }
    }

    public boolean isAdLoaded() {
        return wrapper != null && wrapper.isAdLoaded();
    }

    public void show() {
        if (wrapper != null) {
            wrapper.show();
        }
    }

    @Override
    public boolean isExpired() {
        // With no wrapper yet, the slot counts as expired.
        return wrapper == null || wrapper.isExpired();
    }

    @Override
    public void destroy() {
        // The loader goes first, then the wrapper, which is only destroyed if a load stored one.
        loader.destroy();
        if (wrapper != null) {
            wrapper.destroy();
        }
    }

    public String getSourceTag() {
        return wrapper != null ? wrapper.getSourceTag() : "";
    }

    public String getSampleClassName() {
        return wrapper != null ? wrapper.getSampleClassName() : "";
    }

    public String getPlacementId() {
        return wrapper != null ? wrapper.getPlacementId() : "";
    }

    public int getWeight() {
        // -1 marks that no wrapper is loaded yet.
        return wrapper != null ? wrapper.getWeight() : -1;
    }

    public Singleton.SingletonType getSingletonType() {
        // NONE is returned while nothing is loaded, so an unloaded slot reads as a non-singleton
        // source.
        return wrapper != null ? wrapper.getSingletonType() : Singleton.SingletonType.NONE;
    }

    public static class Builder {
        private final Context context;
        private final String unitId;
        private final String adPositionId;
        /**
         * Used when withInterstitialOptions is never called; each Builder gets its own default
         * object.
         */
        private InterstitialAdOptions options = new InterstitialAdOptions.Builder().build();

        public Builder(Context context, String unitId, String adPositionId) {
            this.context = context;
            this.unitId = unitId;
            this.adPositionId = adPositionId;
        }

        public Builder withInterstitialOptions(InterstitialAdOptions options) {
            this.options = options;
            return this;
        }

        public InterstitialWrapperAd build() {
            return new InterstitialWrapperAd(context, unitId, adPositionId, options);
        }
    }
}
