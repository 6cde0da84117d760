/*
 * Loads one source through its adapter. loadAd looks up the adapter named by the parameter's class
 * name, or creates it, then stamps the source tag and request time. It passes a WrapperListener
 * that puts whichever native, interstitial or reward ad comes back into a BaseStaticaAdsWrapper
 * for the caller. Adapters are kept by class name for the life of the process, so init runs once
 * per stored class.
 */
package org.galvalor.stark.core.dispatcher;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.galvalor.stark.common.LifecycleListener;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.core.wrapperads.CustomEventWrapperAdListener;
import org.galvalor.stark.openapi.StarkLifecycleManager;

/**
 * Hands one source to its adapter: the adapter class named by the source is created and inited
 * once, used only when its SDK is present, and its result comes back in a BaseStaticaAdsWrapper.
 */
public class AdDispatcher {

    /**
     * Read and written only inside the synchronized getNetWork. Only adapters that were made and
     * reported support are stored, so a missing class or SDK is tried again by reflection on every
     * call.
     */
    private static final Map<String, BaseCustomNetWork> NETWORKS = new HashMap<>();

    /**
     * Null when the class cannot be made or its SDK is missing.
     */
    public static synchronized BaseCustomNetWork getNetWork(Context context, String className) {
        BaseCustomNetWork netWork = NETWORKS.get(className);
        if (netWork == null) {
            try {
                // This needs a public no-arg constructor. Any Throwable, including a missing class
                // or a class that does not extend BaseCustomNetWork, gives null.
                netWork = (BaseCustomNetWork) Class.forName(className).newInstance();
            } catch (Throwable e) {
                return null;
            }
            if (!netWork.isSupport()) {
                return null;
            }
            // init runs under the lock and before the adapter is stored, so no other caller can
            // get an adapter whose init has not run.
            netWork.init(context);
            NETWORKS.put(className, netWork);
        }
        return netWork;
    }

    public static void loadAd(Context context, BaseAdParameter parameter, CustomEventWrapperAdListener listener) {
        BaseCustomNetWork netWork = getNetWork(context, parameter.mClassName);
        // The caller sees MEDIATION_INTERNAL_ERROR whether the class is missing or its SDK is
        // absent.
        if (netWork == null) {
            listener.onAdFailed(AdErrorCode.MEDIATION_INTERNAL_ERROR);
            return;
        }
        parameter.sourceTag = netWork.getSourceTag();
        // mRequestAdTime gets the same stamp as mTimestamp, replacing any earlier value on this
        // parameter.
        parameter.mTimestamp = System.currentTimeMillis();
        parameter.mRequestAdTime = parameter.mTimestamp;
        try {
            // Each request gets a new WrapperListener, which binds this placement id to the
            // adapter's lifecycle listener.
            netWork.loadAd(context, parameter, new WrapperListener(context, parameter.getPlacementId(),
                    netWork.getLifecycleListener(), listener));
        } catch (Exception e) {
            // Only an exception thrown synchronously by the adapter's loadAd lands here; a failure
            // the adapter reports later comes through onAdFailed.
            listener.onAdFailed(AdErrorCode.NETWORK_INVALID_PARAMETER);
        }
    }

    /**
     * Takes whichever kind of ad the adapter loads, and registers the adapter's lifecycle listener
     * under the placement once an ad has loaded.
     */
    private static class WrapperListener implements CustomEventNativeListener, CustomEventInterstitialListener,
            CustomEventRewardListener {
        private final Context context;
        private final String placementId;
        private final LifecycleListener lifecycleListener;
        private final CustomEventWrapperAdListener listener;

        WrapperListener(Context context, String placementId, LifecycleListener lifecycleListener,
                CustomEventWrapperAdListener listener) {
            this.context = context;
            this.placementId = placementId;
            this.lifecycleListener = lifecycleListener;
            this.listener = listener;
        }

        /**
         * The lifecycle listener is registered only when an ad loads, never on failure, and before
         * the caller hears of the ad.
         */
        private void loaded(BaseStaticaAdsWrapper wrapper) {
            if (lifecycleListener != null) {
                StarkLifecycleManager.getInstance(context).addLifecycleListener(placementId, lifecycleListener);
            }
            listener.onAdLoaded(wrapper);
        }

        @Override
        public void onAdLoaded(BaseStaticNativeAd ad) {
            // Each onAdLoaded overload sets only its own kind of ad on a fresh wrapper.
            BaseStaticaAdsWrapper wrapper = new BaseStaticaAdsWrapper();
            wrapper.setStaticNativeAd(ad);
            loaded(wrapper);
        }

        @Override
        public void onAdLoaded(BaseStaticInterstitialAd ad) {
            BaseStaticaAdsWrapper wrapper = new BaseStaticaAdsWrapper();
            wrapper.setStaticInterstitialAd(ad);
            loaded(wrapper);
        }

        @Override
        public void onAdLoaded(BaseStaticRewardAd ad) {
            BaseStaticaAdsWrapper wrapper = new BaseStaticaAdsWrapper();
            wrapper.setStaticRewardAd(ad);
            loaded(wrapper);
        }

        @Override
        public void onAdFailed(AdErrorCode errorCode) {
            // Failures pass to the caller unchanged, and no lifecycle listener is registered for
            // them.
            listener.onAdFailed(errorCode);
        }
    }
}
