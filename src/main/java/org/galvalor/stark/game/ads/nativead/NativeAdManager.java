/*
 * Loads one native ad at a time into NativeAdCache and shows it as a centered card over an
 * activity's window. A load request is first checked for a context and for a load already in
 * progress, then posted to the main looper. There it is skipped if the cache is already valid and
 * full, or if the cloud config gives no usable position id. Each loaded ad is enqueued and sets
 * isNewNativeAd. showNativeAd either re-shows the existing card or, when a new ad has arrived,
 * dequeues it and inflates a fresh card in place of the old one. hideAd only hides the card, while
 * destory drops the cached view references.
 */
package org.galvalor.stark.game.ads.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.R;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.common.StarkGameConfig;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdListener;
import org.galvalor.stark.openapi.NativeAdLoader;
import org.galvalor.stark.openapi.NativeAdOptions;
import org.galvalor.stark.openapi.NativeEventListener;
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.openapi.NativeViewBinder;

public class NativeAdManager {
    private static final String TAG = "Stark.Game.NativeAdManager";
    private static final boolean DEBUG = false;

    /**
     * Main-looper handler; loads and view work are posted here so they run on the main thread
     * whichever thread calls in.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    //native ad
    private AdLoadListener adLoadListener;  // stark 加载监听
    /**
     * Loader of the most recent request. It is replaced by each load that passes the checks, and
     * isLoading reads it to skip overlapping loads.
     */
    private NativeAdLoader mNativeAdLoader;
    private GameBannerEventAdListener nativeEventListener; // 展示监听

    /**
     * Elapsed-realtime stamps taken at load start, failure and success; each fill log passes the
     * start stamp together with the end stamp of whichever callback fired.
     */
    private long nativeAdLoadTime;
    private long nativeAdFailTime;
    private long nativeAdLoadedTime;

    /**
     * Set when a loaded ad is enqueued and cleared when showNativeAd dequeues, so showNativeAd can
     * tell whether the card on screen is older than the newest cached ad.
     */
    private boolean isNewNativeAd = false;

    /**
     * Card currently attached to mainLayout; null before the first show and after destory.
     */
    private View nativeAdLayout;
    /**
     * Decor view of the first activity passed to showNativeAd. It is kept until destory clears it,
     * so a later activity's window is used only after destory.
     */
    private FrameLayout mainLayout;

    public static NativeAdManager INSTANCE;

    public static NativeAdManager getInstance() {
        if (INSTANCE == null) {
            synchronized (NativeAdManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NativeAdManager();
                }
            }
        }
        return INSTANCE;
    }

    public void setNativeEventListener(GameBannerEventAdListener listener) {
        this.nativeEventListener = listener;
    }

    public void setAdLoadListener(AdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    private boolean isLoading() {
        return mNativeAdLoader != null && mNativeAdLoader.isLoading();
    }

    public void loadNativeAd() {
        checkLoadNative();
    }

    /**
     * A null context is reported to the load listener as a failure, while a load already in
     * progress is ignored without any callback.
     */
    private void checkLoadNative() {
        if (StarkContext.sContext == null) {
            if (adLoadListener != null) {
                adLoadListener.onAdFail("context null");
            }
            return;
        }

        if (isLoading()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                handleLoadNative();
            }
        });

    }

    private void handleLoadNative() {
        // A valid and full cache answers success at once, without starting a network load.
        boolean isCacheAvailable = NativeAdCache.getInstance().isCachedValidAds();
        boolean isEnoughCache = NativeAdCache.getInstance().isEnoughCache();

        if (isCacheAvailable && isEnoughCache) {
            if (adLoadListener != null) {
                adLoadListener.onAdLoadSuccess();
            }
            return;
        }

        String nativeAdStrategy = StarkAdCloudProp.getInstance().getNativeAdStratrgy();
        String nativeAdPositionId = StarkAdCloudProp.getInstance().getNativeAdPositionId();

        // A missing, empty or "0" position id ends the request without notifying the load
        // listener.
        if (nativeAdPositionId == null) {
            return;
        }

        if (TextUtils.isEmpty(nativeAdPositionId) || nativeAdPositionId.equals("0")) {
            return;
        }

        mNativeAdLoader = new NativeAdLoader.Builder(StarkContext.sContext, StarkGameConfig.TRADE_UNIT_ID_COMMON_NATIVE, nativeAdPositionId)
                .withNativeOptions(new NativeAdOptions.Builder().setDefaultStrategy(nativeAdStrategy).build())
                .build();
        mNativeAdLoader.setAdListener(new NativeAdListener() {
            @Override
            public void onAdFail(AdErrorCode error) {
                if (adLoadListener != null) {
                    adLoadListener.onAdFail(error.toString());
                }

                nativeAdFailTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(MediationSource.STARK, AdType.NATIVE, error.code, TimeUtil.getTakeTime(nativeAdLoadTime, nativeAdFailTime));
            }

            @Override
            public void onAdLoaded(final NativeAd nativeAd) {

                // Success is reported before the null check, so the listener hears success even
                // when no ad object came back.
                if (adLoadListener != null) {
                    adLoadListener.onAdLoadSuccess();
                }

                // Only a real ad is cached and marks the current card as stale for the next
                // showNativeAd.
                if (nativeAd != null) {
                    isNewNativeAd = true;
                    NativeAdCache.getInstance().enqueueNativedAd(nativeAd);
                }

                nativeAdLoadedTime = SystemClock.elapsedRealtime();

                GameAlexLogger.logAdFill(MediationSource.STARK, AdType.NATIVE, StarkGameConfig.AD_LOAD_SUCCESS_CODE, TimeUtil.getTakeTime(nativeAdLoadTime, nativeAdLoadedTime));
            }
        });

        // Stamped right before load() so both callbacks measure from the start of this attempt.
        nativeAdLoadTime = SystemClock.elapsedRealtime();
        mNativeAdLoader.load();
        GameAlexLogger.logAdLoad(MediationSource.STARK, AdType.NATIVE);
    }

    private boolean isNativeAdReady() {
        return NativeAdCache.getInstance().isCachedValidAds();
    }

    public void showNativeAd(final Activity activity) {
        // No new ad has arrived since the last card was built, so the existing card is made
        // visible again and the cache is left untouched.
        if (nativeAdLayout != null && !isNewNativeAd) {
            nativeAdLayout.setVisibility(View.VISIBLE);
            return;
        }
        // With nothing valid cached there is nothing to show, and no callback is made.
        if (!isNativeAdReady()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    NativeAd nativeAd = NativeAdCache.getInstance().dequeueNativeAd();
                    // The flag is cleared even if the dequeue returns null, so the next call may
                    // re-show the old card.
                    isNewNativeAd = false;
                    if (nativeAd != null) {
                        addNativeView(activity, nativeAd);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Keeps the card attached and only sets it GONE, so a later showNativeAd with no new ad can
     * bring it back.
     */
    public void hideAd() {
        if (nativeAdLayout != null) {
            nativeAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards impressions and clicks of the shown ad to the game's banner-event listener and logs
     * them as native show and click events.
     */
    private void setNativeAdEventListener(final NativeAd nativeAd) {
        nativeAd.setNativeEventListener(new NativeEventListener() {
                                            @Override
                                            public void onAdImpressed() {
                                                if (nativeEventListener != null) {
                                                    nativeEventListener.onAdImpressed();
                                                }

                                                GameAlexLogger.logAdShow(MediationSource.STARK, AdType.NATIVE);
                                            }

                                            @Override
                                            public void onAdClicked() {
                                                if (nativeEventListener != null) {
                                                    nativeEventListener.onAdClicked();
                                                }

                                                GameAlexLogger.logAdClick(MediationSource.STARK, AdType.NATIVE);
                                            }

                                        }
        );
    }

    /**
     * Only clears the two view references; the next show re-reads the decor view from the activity
     * it is given and inflates a new card.
     */
    public void destory() {
        mainLayout = null;
        nativeAdLayout = null;
    }

    /**
     * Builds a fresh card for the dequeued ad, replacing the previous card in the same decor view.
     */
    private void addNativeView(final Activity activity, NativeAd nativeAd) {
        if (mainLayout == null) {
            // Cast to FrameLayout so the card can be added with FrameLayout gravity and margins.
            mainLayout = (FrameLayout) activity.getWindow().getDecorView();
        }
        setNativeAdEventListener(nativeAd);

        if (nativeAdLayout != null) {
            mainLayout.removeView(nativeAdLayout);
        }

        // Inflated with no parent; its layout params are set explicitly below, before it is added.
        nativeAdLayout = LayoutInflater.from(activity).inflate(R.layout.layout_game_native_ad, null);

        View nativeAdRootView = nativeAdLayout.findViewById(R.id.result_root_view);
        ImageView iconImage = nativeAdLayout.findViewById(R.id.imageView_icon);
        TextView titleTextView = nativeAdLayout.findViewById(R.id.textview_title);
        TextView summaryTextView = nativeAdLayout.findViewById(R.id.textview_summary);
        Button callToActionButton = nativeAdLayout.findViewById(R.id.button_install);

        // The icon is shown and loaded only when the ad gives an icon URL; otherwise it is hidden.
        if (nativeAd.getIconImageUrl() != null) {
            iconImage.setVisibility(View.VISIBLE);
            NativeImageHelper.loadImage(iconImage, nativeAd.getIconImageUrl());
        } else {
            iconImage.setVisibility(View.GONE);
        }
        titleTextView.setText(nativeAd.getTitle());
        summaryTextView.setText(nativeAd.getText());
        // A null or empty call-to-action falls back to the fixed label "Check Now".
        if (!TextUtils.isEmpty(nativeAd.getCallToAction())) {
            callToActionButton.setText(nativeAd.getCallToAction());
        } else {
            callToActionButton.setText("Check Now");
        }

        // The binder maps layout ids to the ad's assets, so the root view and every id here must
        // exist in layout_game_native_ad.
        NativeViewBinder viewBinder = new NativeViewBinder.Builder(nativeAdRootView)
                .mediaViewId(R.id.mediaView_native)
                .iconImageId(R.id.imageView_icon)
                .titleId(R.id.textview_title)
                .textId(R.id.textview_summary)
                .adChoiceViewGroupId(R.id.adchoice)
                .callToActionId(R.id.button_install)
                .build();

        // Only the call-to-action button is passed to prepare as a clickable view.
        ArrayList<View> clickableViews = new ArrayList<>();
        clickableViews.add(callToActionButton);
        nativeAd.prepare(viewBinder, clickableViews);

        nativeAdLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The card is full width minus 80-pixel side margins and centered. On a 1080-pixel-wide
        // window, for example, the card is 920 pixels wide.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.leftMargin = 80;
        params.rightMargin = 80;
        mainLayout.addView(nativeAdLayout, params);

        nativeAdLayout.setVisibility(View.VISIBLE);
    }
}
