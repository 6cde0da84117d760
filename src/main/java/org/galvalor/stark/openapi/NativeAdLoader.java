/*
 * Native variant of AdLoaderFactory. It reports TYPE_NATIVE and builds its sequential loader
 * through createGroupLoader, with NativeRequestParameter's constructor as the per-request
 * parameter factory. Each loaded wrapper becomes a NativeAd around that wrapper's static native
 * ad. Only the Builder creates instances, because the constructor is private.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.loader.AbstractSequentialAdLoader;
import org.galvalor.stark.core.loader.AdLoaderFactory;
import org.galvalor.stark.core.loader.AdRequestConfig;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

/**
 * Loads one native ad for a unit.
 */
public class NativeAdLoader extends AdLoaderFactory {

    private NativeAdLoader(Context context, String unitId, String adPositionId, NativeAdOptions options) {
        // The superclass takes adPositionId before unitId, the reverse of this constructor's
        // order.
        super(context, adPositionId, unitId, options);
    }

    @Override
    public StarkAdType getAdType() {
        return StarkAdType.TYPE_NATIVE;
    }

    @Override
    public void onConfigChanged(AdRequestConfig requestConfig) {
    }

    @Override
    public BaseWrapperAd toWrapperAd(BaseStaticaAdsWrapper wrapper) {
        // Uses the inherited context field and passes the wrapper's static native ad on without a
        // null check.
        return new NativeAd(context, wrapper.mStaticNativeAd);
    }

    @Override
    public AbstractSequentialAdLoader createLoader(Context context, AdOptions adOptions, AdRequestConfig requestConfig) {
        // NativeRequestParameter::new hands createGroupLoader a constructor reference, so a
        // parameter object is made from its inputs on demand.
        return createGroupLoader(context, adOptions, requestConfig, NativeRequestParameter::new);
    }

    public static class Builder {
        private final Context context;
        private final String unitId;
        private final String adPositionId;
        /**
         * Used when withNativeOptions is never called; each Builder gets its own default options.
         */
        private NativeAdOptions options = new NativeAdOptions.Builder().build();

        public Builder(Context context, String unitId, String adPositionId) {
            this.context = context;
            this.unitId = unitId;
            this.adPositionId = adPositionId;
        }

        public Builder withNativeOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(context, unitId, adPositionId, options);
        }
    }
}
