/*
 * Public interstitial handle that pairs one InterstitialAdLoader with the static interstitial that
 * is later attached through setStaticInterstitialAd. Load, listener and loading state go straight
 * to the loader. Show, event listener, loaded and expired checks go to the static ad, and until it
 * is attached they do nothing, report not loaded, or report expired. Only the Builder can create a
 * handle, because the constructor is private; the constructor also registers the handle on its
 * loader.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import org.galvalor.stark.core.AdBaseLoaderApi;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.loader.InterstitialAdLoader;

/**
 * Public handle for one interstitial, filled by InterstitialAdLoader.
 */
public class InterstitialAd extends BaseWrapperAd implements AdBaseLoaderApi<InterstitialAdListener> {

    /**
     * Created by the Builder and owned by this handle; destroy() tears it down.
     */
    private final InterstitialAdLoader loader;
    /**
     * Stays null until setStaticInterstitialAd runs, and every show-side method checks for that.
     */
    private BaseStaticInterstitialAd staticInterstitialAd;

    private InterstitialAd(InterstitialAdLoader loader) {
        this.loader = loader;
        // Registering here lets the loader attach the static ad to this exact object once a load
        // succeeds.
        loader.setInterstitialAd(this);
    }

    public void setStaticInterstitialAd(BaseStaticInterstitialAd staticInterstitialAd) {
        this.staticInterstitialAd = staticInterstitialAd;
    }

    @Override
    public void load() {
        loader.load();
    }

    @Override
    public void setAdListener(InterstitialAdListener adListener) {
        loader.setAdListener(adListener);
    }

    @Override
    public boolean isLoading() {
        return loader.isLoading();
    }

    public void setEventListener(InterstitialEventListener listener) {
        // A listener given before the static ad is attached is dropped, not stored, so this has to
        // be called after a successful load.
        if (staticInterstitialAd != null) {
            staticInterstitialAd.setEventListener(listener);
        }
    }

    public boolean isAdLoaded() {
        return staticInterstitialAd != null && staticInterstitialAd.isAdLoaded();
    }

    public void show() {
        if (staticInterstitialAd != null) {
            staticInterstitialAd.show();
        }
    }

    @Override
    public boolean isExpired() {
        // With no static ad yet, the handle counts as expired, so a freshly built, unloaded handle
        // reports true.
        return staticInterstitialAd == null || staticInterstitialAd.isExpired();
    }

    @Override
    public void destroy() {
        // The loader goes first, then the static ad, which is only destroyed if a load ever
        // attached one.
        loader.destroy();
        if (staticInterstitialAd != null) {
            staticInterstitialAd.destroy();
        }
    }

    public static class Builder {
        private final Context context;
        private final String unitId;
        private final String adPositionId;
        /**
         * Used when withInterstitialOptions is never called; it is a fresh default options object
         * for each Builder.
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

        public InterstitialAd build() {
            // The loader takes adPositionId before unitId, the reverse of this Builder's
            // constructor order.
            return new InterstitialAd(new InterstitialAdLoader(context, adPositionId, unitId, options));
        }
    }
}
