/*
 * Adapts the io.display SDK to the library's interstitial network interface. loadAd creates a
 * fresh DisplaynterstitialAd and starts it loading. If the SDK's Controller is not yet
 * initialized, the ad first records a GDPR consent state and initializes the Controller with an
 * app key from metadata and the main activity, and it requests an ad once init succeeds. A request
 * passes through a Placement, an AdRequest and an AdProvider in turn, ending with the loaded Ad
 * stored and success reported. show then displays that Ad on the main thread, and the SDK's events
 * are forwarded as displayed, clicked and dismissed notifications.
 */
package org.galvalor.stark.display.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.display.sdk.AdProvider;
import io.display.sdk.AdRequest;
import io.display.sdk.Controller;
import io.display.sdk.Placement;
import io.display.sdk.ads.Ad;
import io.display.sdk.consent.ConsentIManager;
import io.display.sdk.consent.ConsentState;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.AdEventListener;
import io.display.sdk.listeners.AdLoadListener;
import io.display.sdk.listeners.AdRequestListener;
import io.display.sdk.listeners.SdkInitListener;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

@SuppressLint("LongLogTag")
public class DisplayInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {
    private static final String TAG = "Stark.DisplayInterstitial";

    private DisplaynterstitialAd displaynterstitialAd;
    public static final boolean DEBUG = false;

    private static String appId;

    private static final String APP_ID = "com.display.io.appkey";

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Only the ad object from the most recent loadAd is destroyed, because each loadAd replaces
     * this field.
     */
    @Override
    public void destroy() {
        if (displaynterstitialAd != null) {
            displaynterstitialAd.destroy();
        }
    }

    /**
     * Support is detected by looking up the SDK's Controller class by name. Any throwable, such as
     * the class being absent, leaves the result false.
     */
    @Override
    public boolean isSupport() {
        boolean isSupport = false;
        try {
            Class<?> controllerClass = Class.forName("io.display.sdk.Controller");
            if (controllerClass != null) {
                isSupport = true;
            }
        } catch (Throwable ignored) {
        }
        return isSupport;
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter requestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
        displaynterstitialAd = new DisplaynterstitialAd(context, requestParameter, customEventInterstitialListener);
        displaynterstitialAd.load();
    }

    @Override
    public String getSourceParseTag() {
        return "dp1";
    }

    @Override
    public String getSourceTag() {
        return "dp";
    }


    /**
     * Holds the SDK objects for one interstitial: the request, the provider that loads it and the
     * resulting Ad, which show and isAdLoaded read.
     */
    static class DisplaynterstitialAd extends BaseStaticInterstitialAd<DisplaynterstitialAd> {
        private AdProvider adProvider;
        private AdRequest adRequest;

        private Context mContext;
        private Ad ad;

        /**
         * Guards onShown so that the displayed notification fires at most once per request, and
         * requestAd resets it.
         */
        private boolean isShowed;

        private String appId;

        private CustomEventInterstitialListener eventInterstitialListener;
        /**
         * This handler is bound to the main looper, so show runs the SDK's showAd on the UI thread
         * whichever thread show is called from.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        private AdEventListener adEventListener = new AdEventListener() {
            @Override
            public void onShown(Ad ad) {
                if (!isShowed) {
                    notifyAdDisplayed();
                    isShowed = true;
                }
            }

            @Override
            public void onFailedToShow(Ad ad) {
            }

            @Override
            public void onClicked(Ad ad) {
                notifyAdClicked();
            }

            // Every close is forwarded, since unlike onShown there is no once-only guard here.
            @Override
            public void onClosed(Ad ad) {
                notifyAdDismissed();
            }

            @Override
            public void onAdCompleted(Ad ad) {
            }
        };

        public DisplaynterstitialAd(Context context, InterstitialRequestParameter requestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
            super(context, requestParameter, customEventInterstitialListener);
            this.mContext = context;
            this.eventInterstitialListener = customEventInterstitialListener;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        /**
         * The content and error hooks do nothing, and on success the method hands back this same
         * instance, which already holds the loaded Ad.
         */
        @Override
        public void setContentAd(DisplaynterstitialAd contentAd) {
        }

        @Override
        public boolean onStarkAdError(AdErrorCode starkErrorCode) {
            return false;
        }

        @Override
        public BaseStaticInterstitialAd<DisplaynterstitialAd> onStarkAdSucceed(DisplaynterstitialAd contentAd) {
            return this;
        }

        /**
         * An empty metadata key fails with NO_APPKEY and a missing main activity fails with
         * CONTEXT_ERROR; these two paths call the listener directly rather than fail. An SDK init
         * error becomes INTERNAL_ERROR, and any other exception becomes UNSPECIFIED.
         */
        @Override
        public void onStarkAdLoad() {
            try {
                // Init is skipped whenever the Controller already reports itself initialized, and
                // the request goes out at once.
                if (Controller.getInstance().isInitialized()) {
                    requestAd();
                } else {
                    String appId = AppUtils.getMetaDataString(mContext, APP_ID);

                    if (!TextUtils.isEmpty(appId)) {
                        Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                        if (activity == null) {
                            if (eventInterstitialListener != null) {
                                eventInterstitialListener.onAdFailed(AdErrorCode.CONTEXT_ERROR);
                            }
                            return;
                        }

                        // The init listener is registered before init is called, so its onInit
                        // callback, which issues the request, is in place when init completes.
                        Controller.getInstance().setSdkInitListener(new SdkInitListener() {
                            @Override
                            public void onInit() {
                                requestAd();
                            }

                            @Override
                            public void onInitError(String message) {
                                fail(AdErrorCode.INTERNAL_ERROR);
                            }
                        });

                        // Consent is recorded before init. The library's personalised-ads switch
                        // is mapped onto the SDK's two consent states and stamped with the current
                        // time.
                        ConsentState consentState = StarkConsentSupport.isPersonalizedAdEnable() ? ConsentState.CONSENT_PERSONALIZED_ADS : ConsentState.CONSENT_NON_PERSONALIZED_ADS;
                        new ConsentIManager(mContext).set(consentState, "GDPR", System.currentTimeMillis());
                        Controller.getInstance().init(activity, appId);
                    } else {
                        if (eventInterstitialListener != null) {
                            eventInterstitialListener.onAdFailed(AdErrorCode.NO_APPKEY);
                        }
                    }
                }
            } catch (Exception e) {
                fail(AdErrorCode.UNSPECIFIED);
            }
        }

        /**
         * Acts on the Controller returned by getInstance rather than on this ad's own request or
         * provider.
         */
        @Override
        public void onStarkAdDestroy() {
            Controller.getInstance().onDestroy();
        }

        /**
         * Returns true only once an Ad has arrived and the SDK reports it as an interstitial.
         * Before onLoaded, ad is null and the result is false.
         */
        @Override
        public boolean isAdLoaded() {
            return ad != null ? ad.isInterstitial() : false;
        }

        /**
         * show does nothing if the ad is missing or is not an interstitial. The event listener is
         * attached just before showAd so that display, click and close events reach this object.
         */
        @Override
        public void show() {
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ad != null && ad.isInterstitial()) {
                            ad.setEventListener(adEventListener);
                            ad.showAd(mContext);
                        }

                    }
                });
            } catch (Exception ignored) {
            }


        }

        /**
         * Called either directly when the SDK is already initialized or from onInit. A placement
         * lookup error fails with NETWORK_INVALID_PARAMETER and returns before any request is
         * made.
         */
        public void requestAd() {
            isShowed = false;

            // Get Placement object
            Placement placement = null;
            try {
                placement = Controller.getInstance().getPlacement(getPlacementID());
            } catch (DioSdkException e) {
                Log.e(this.getClass().getSimpleName(), "Placement Exception: " + e.getLocalizedMessage());
                fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }

            // A placement with pending requests reuses its last request, falling back to a new one
            // if fetching it throws. Otherwise a new request is created.
            if (placement.hasPendingAdRequests()) {
                try {
                    adRequest = placement.getLastAdRequest();
                } catch (DioSdkException e) {
                    adRequest = placement.newAdRequest();
                }

            } else {
                adRequest = placement.newAdRequest();
            }


            // Receiving a provider does not yet mean a loaded ad. The provider must load as well,
            // and only its onLoaded stores the Ad and reports success. No ads, a failed load and a
            // load exception all map to NETWORK_NO_FILL.
            adRequest.setAdRequestListener(new AdRequestListener() {
                @Override
                public void onAdReceived(AdProvider adProvider) {
                    DisplaynterstitialAd.this.adProvider = adProvider;
                    DisplaynterstitialAd.this.adProvider.setAdLoadListener(new AdLoadListener() {
                        @Override
                        public void onLoaded(Ad ad) {
                            DisplaynterstitialAd.this.ad = ad;

                            DisplaynterstitialAd.this.succeed(DisplaynterstitialAd.this);
                        }

                        @Override
                        public void onFailedToLoad() {
                            DisplaynterstitialAd.this.fail(AdErrorCode.NETWORK_NO_FILL);
                        }
                    });
                    try {
                        DisplaynterstitialAd.this.adProvider.loadAd();
                    } catch (DioSdkException exception) {
                        Log.e(this.getClass().getSimpleName(), "Loading Exception: " + exception.getLocalizedMessage());
                        DisplaynterstitialAd.this.fail(AdErrorCode.NETWORK_NO_FILL);
                    }
                }

                @Override
                public void onNoAds() {
                    DisplaynterstitialAd.this.fail(AdErrorCode.NETWORK_NO_FILL);
                }
            });
            // The request listener is already attached when the request is sent, so it is in place
            // for the response.
            adRequest.requestAd();
        }
    }

}
