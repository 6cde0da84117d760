/*
 * Loads native banner ads through a NativeAdLoader, keeps them in BannerAdCache and attaches the
 * next cached ad to an activity's decor view at the top or bottom. loadBannerAd checks for a
 * context and for a load already in flight, then posts handleLoadBanner to the main thread.
 * handleLoadBanner skips loading when the cache already holds enough valid ads; otherwise it
 * builds a loader from the cloud-config strategy and position id. Load callbacks notify the
 * AdLoadListener, set isNewBannerAd and log the fill time. showBannerAd reuses the existing layout
 * unless a new ad has arrived since the last show, and all this state lives in one shared
 * instance.
 */
package org.galvalor.stark.game.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import org.galvalor.stark.openapi.NativeViewBinder;

public class BannerAdManager {

    private static final String TAG = "Stark.Game.BannerAdManager";

    private static final boolean DEBUG = false;

    /**
     * Elapsed-realtime stamp taken just before load(); both load callbacks subtract it from their
     * own stamp to log how long the fill took.
     */
    private long bannerAdLoadTime;
    private long bannerAdFailTime;

    /**
     * Bound to the main looper, so handleLoadBanner and the view work in showBannerAd run on the
     * UI thread whichever thread calls in.
     */
    private Handler handler;
    /**
     * Decor view of the activity from the first successful show; kept until destory clears it, so
     * later shows attach to that same window even if another activity is passed.
     */
    private FrameLayout mainLayout;
    /**
     * Written once under the class lock in getInstance; volatile so a thread that sees it non-null
     * also sees the fully built instance.
     */
    public static volatile BannerAdManager INSTANCE;

    private AdLoadListener adLoadListener;
    private GameBannerEventAdListener bannerEventListener;

    private NativeAdLoader mBannerAdLoader;

    /**
     * Container the current ad is bound into; it is reused across shows, and hideAd only hides it
     * without detaching it.
     */
    private FrameLayout bannerAdLayout;

    /**
     * Set when a load delivers a non-null ad and cleared when showBannerAd dequeues one; while
     * false, an existing layout already holds the latest ad, so a show just makes it visible
     * again.
     */
    private boolean isNewBannerAd;

    private BannerAdManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked locking: the outer check avoids the lock once the instance exists, and the
     * inner check stops two racing threads from each creating one.
     */
    public static BannerAdManager getInstance() {
        if (INSTANCE == null) {
            synchronized (BannerAdManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BannerAdManager();
                }
            }
        }
        return INSTANCE;
    }

    public void setBannerEventListener(GameBannerEventAdListener listener) {
        this.bannerEventListener = listener;
    }

    public void setAdLoadListener(AdLoadListener listener) {
        this.adLoadListener = listener;
    }

    /**
     * No loader yet means no load has ever started, so this reports false.
     */
    private boolean isLoading() {
        return mBannerAdLoader != null ? mBannerAdLoader.isLoading() : false;
    }

    public void loadBannerAd() {
        checkLoadBanner();
    }

    /**
     * With no context the failure is reported at once; while a load is in flight the call is
     * dropped without any callback, so only one request runs at a time.
     */
    private void checkLoadBanner() {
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
                handleLoadBanner();
            }
        });
    }

    private void handleLoadBanner() {
        // Loading is skipped only when both checks pass; valid ads that are not yet enough still
        // trigger another load.
        boolean cachedValidAds = BannerAdCache.getInstance().isCachedValidAds();
        boolean enoughCache = BannerAdCache.getInstance().isEnoughCache();

        if (cachedValidAds && enoughCache) {
            if (adLoadListener != null) {
                adLoadListener.onAdLoadSuccess();
            }
            return;
        }

        String bannerAdStratrgy = StarkAdCloudProp.getInstance().getBannerAdStratrgy();
        String bannerAdPositionId = StarkAdCloudProp.getInstance().getBannerAdPositionId();
        // A null id returns without a callback; an empty id or "0" also falls through the next
        // check without loading or calling the listener.
        if (bannerAdPositionId == null) {
            return;
        }

        if (!TextUtils.isEmpty(bannerAdPositionId) && !bannerAdPositionId.equals("0")) {
            mBannerAdLoader = new NativeAdLoader.Builder(StarkContext.sContext, StarkGameConfig.TRADE_UNIT_ID_COMMON_BANNER, bannerAdPositionId)
                        .withNativeOptions(new NativeAdOptions.Builder()
                                .setDefaultStrategy(bannerAdStratrgy)
                                .build()).build();
            mBannerAdLoader.setAdListener(new NativeAdListener() {
                @Override
                public void onAdFail(AdErrorCode errorCode) {
                    if (adLoadListener != null) {
                        adLoadListener.onAdFail(errorCode.toString());
                    }
                    // The fail stamp is taken after the listener has run, so the logged duration
                    // includes that listener's own time.
                    bannerAdFailTime = SystemClock.elapsedRealtime();
                    GameAlexLogger.logAdFill(MediationSource.STARK, AdType.BANNER, errorCode.code, TimeUtil.getTakeTime(bannerAdLoadTime, bannerAdFailTime));
                }

                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoadSuccess();
                    }
                    if (nativeAd != null) {
                        // Marking the ad as new makes the next showBannerAd dequeue it instead of
                        // just unhiding the current layout.
                        isNewBannerAd = true;
                        BannerAdCache.getInstance().enqueueBanneredAd(nativeAd);
                    }

                    bannerAdLoadedTime = SystemClock.elapsedRealtime();
                    GameAlexLogger.logAdFill(MediationSource.STARK, AdType.BANNER, StarkGameConfig.AD_LOAD_SUCCESS_CODE, TimeUtil.getTakeTime(bannerAdLoadTime, bannerAdLoadedTime));
                }
            });

            // Start stamp is set before load() so it is already in place whenever a callback reads
            // it.
            bannerAdLoadTime = SystemClock.elapsedRealtime();
            mBannerAdLoader.load();
            GameAlexLogger.logAdLoad(MediationSource.STARK, AdType.BANNER);
        }
    }

    /**
     * Completion stamp for successful loads, paired with bannerAdLoadTime to get the logged fill
     * duration.
     */
    private long bannerAdLoadedTime;

    /**
     * Readiness depends only on valid cached ads being present, not on how many there are.
     */
    public boolean isBannerAdReady() {
        return BannerAdCache.getInstance().isCachedValidAds();
    }

    /**
     * location "t" pins the banner to top center and "b" to bottom center; any other value leaves
     * the layout params without gravity. If a layout exists and no new ad has loaded, the old
     * banner is simply shown again.
     */
    public void showBannerAd(final Activity activity, final String location) {
        if (bannerAdLayout != null && !isNewBannerAd) {
            bannerAdLayout.setVisibility(View.VISIBLE);
            return;
        }

        if (!isBannerAdReady()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ads leave the cache only here; if it emptied between the readiness check and
                    // this posted run, null comes back and nothing on screen changes.
                    NativeAd banneredAd = BannerAdCache.getInstance().dequeueBannerAd();
                    if (banneredAd != null) {
                        isNewBannerAd = false;
                        setBanneredAdEventListener(banneredAd);
                        if (mainLayout == null) {
                            mainLayout = (FrameLayout) activity.getWindow().getDecorView();
                        }

                        if (bannerAdLayout == null) {
                            bannerAdLayout = new FrameLayout(activity);
                        }

                        // Clearing the old ad views and detaching the container first lets addView
                        // below succeed, since Android rejects adding a view that already has a
                        // parent.
                        bannerAdLayout.removeAllViews();
                        mainLayout.removeView(bannerAdLayout);
                        bannerAdLayout.setVisibility(View.VISIBLE);

                        // The same id is passed to adChoiceViewGroupId, so the ad-choice element
                        // is placed in this container itself.
                        bannerAdLayout.setId(R.id.add_banner_view);
                        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (location.equals("t")) {
                            adParams.gravity = Gravity.TOP | Gravity.CENTER;
                        } else if (location.equals("b")) {
                            adParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                        }

                        banneredAd.prepare(new NativeViewBinder.Builder(bannerAdLayout)
                                .adChoiceViewGroupId(R.id.add_banner_view)
                                .build());
                        mainLayout.addView(bannerAdLayout, adParams);
                    }

                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Only hides the container; it stays attached, so a later showBannerAd without a new ad just
     * restores it.
     */
    public void hideAd() {
        if (bannerAdLayout != null) {
            bannerAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Impressions and clicks go to bannerEventListener when one is set and are logged in either
     * case.
     */
    private void setBanneredAdEventListener(NativeAd banneredAd) {

        banneredAd.setNativeEventListener(new NativeEventListener() {
            @Override
            public void onAdImpressed() {
                if (bannerEventListener != null) {
                    bannerEventListener.onAdImpressed();
                }
                GameAlexLogger.logAdShow(MediationSource.STARK, AdType.BANNER);
            }

            @Override
            public void onAdClicked() {
                if (bannerEventListener != null) {
                    bannerEventListener.onAdClicked();
                }
                GameAlexLogger.logAdClick(MediationSource.STARK, AdType.BANNER);

            }
        });
    }

    /**
     * Only drops the references; the view is not removed from the window, and the next show reads
     * the decor view again and builds a new container.
     */
    public void destory() {
        bannerAdLayout = null;
        mainLayout = null;
    }
}
