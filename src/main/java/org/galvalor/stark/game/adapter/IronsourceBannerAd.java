/*
 * Adapts the IronSource banner to the game layer's BaseBannerMediation. onMainActivityCreate
 * starts the SDK and creates one banner layout on that activity, and loadAd asks IronSource to
 * fill it. The BannerListener sets isBannerLoaded, logs fill timing and relays results to the load
 * listener on the main thread, and showAd attaches the layout to the activity's decor view. showAd
 * needs both mBannerLayout and isBannerLoaded, and onMainActivityDestroy clears both, so the next
 * activity starts over.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.base.BaseBannerMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.StarkConsentSupport;

/**
 * Banners through IronSource: one IronSourceBannerLayout made on the main activity, shown over its
 * decor view at the top ("t") or bottom ("b").
 */
public class IronsourceBannerAd extends BaseBannerMediation {

    private static final String TAG = "Stark.Game.IronsourceBannerAd";
    private static final boolean DEBUG = false;
    private static final String APP_KEY = "com.ironsource.sdk.appKey";

    /**
     * Main-thread handler; IronSource callbacks and showAd hand their UI and listener work to it.
     */
    private Handler mUIhandler = new Handler(Looper.getMainLooper());
    private AdLoadListener mAdLoadListener;
    private GameBannerEventAdListener mBannerEventListener;

    private IronSourceBannerLayout mBannerLayout;
    /**
     * Set on a successful load and cleared only when the activity is destroyed, so a loaded banner
     * is kept and shown again rather than reloaded.
     */
    private boolean isBannerLoaded;
    /**
     * Start of the current load in elapsedRealtime, from which the fill log computes the load
     * duration.
     */
    private long bannerAdLoadTime;

    private BannerListener mBannerListener = new BannerListener() {
        @Override
        public void onBannerAdLoaded() {
            // Set before posting, so isAdReady is already true when the load listener runs on the
            // main thread.
            isBannerLoaded = true;
            GameAlexLogger.logAdFill(MediationSource.IRONSOURCE, AdType.BANNER, AdErrorCode.RESULT_0K.code,
                    TimeUtil.getTakeTime(bannerAdLoadTime, SystemClock.elapsedRealtime()));
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdLoadListener != null) {
                        mAdLoadListener.onAdLoadSuccess();
                    }
                }
            });
        }

        @Override
        public void onBannerAdLoadFailed(final IronSourceError error) {
            // A failed load leaves isBannerLoaded false, so the next loadAd call tries again.
            GameAlexLogger.logAdFill(MediationSource.IRONSOURCE, AdType.BANNER, error.getErrorMessage(),
                    TimeUtil.getTakeTime(bannerAdLoadTime, SystemClock.elapsedRealtime()));
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdLoadListener != null) {
                        mAdLoadListener.onAdFail(error.getErrorMessage());
                    }
                }
            });
        }

        @Override
        public void onBannerAdClicked() {
            GameAlexLogger.logAdClick(MediationSource.IRONSOURCE, AdType.BANNER);
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mBannerEventListener != null) {
                        mBannerEventListener.onAdClicked();
                    }
                }
            });
        }

        // Screen and leave-application events are neither logged nor relayed.
        @Override
        public void onBannerAdScreenPresented() {
        }

        @Override
        public void onBannerAdScreenDismissed() {
        }

        @Override
        public void onBannerAdLeftApplication() {
        }
    };

    @Override
    public void init(Context context) {
    }

    /**
     * Starts IronSource with the app key from the manifest and makes the banner layout.
     */
    @Override
    public void initWithActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Without the app key meta-data the method returns early, the layout stays null, and
        // loadAd and showAd then do nothing.
        final String appkey = AppUtils.getMetaDataString(activity.getApplicationContext(), APP_KEY);
        if (TextUtils.isEmpty(appkey)) {
            return;
        }
        // IronSource is started on every call, but the layout below is created only while
        // mBannerLayout is null.
        IronSource.init(activity, appkey, IronSource.AD_UNIT.BANNER);
        IronSource.setConsent(StarkConsentSupport.isPersonalizedAdEnable());
        if (mBannerLayout == null) {
            // The layout is tied to this activity; showAd later reads the activity back from the
            // layout's context.
            mBannerLayout = IronSource.createBanner(activity, ISBannerSize.BANNER);
            mBannerLayout.setBannerListener(mBannerListener);
        }
    }

    @Override
    public void loadAd(Activity activity) {
        // Skips the request while a banner is already loaded; the activity argument is not used.
        if (mBannerLayout != null && !isBannerLoaded) {
            GameAlexLogger.logAdLoad(MediationSource.IRONSOURCE, AdType.BANNER);
            bannerAdLoadTime = SystemClock.elapsedRealtime();
            IronSource.loadBanner(mBannerLayout);
        }
    }

    /**
     * The location is "t" or "b". The banner is attached once, placed at the asked
     * location on every show, and counts as shown each time it is made visible.
     */
    @Override
    public boolean showAd(final String location) {
        if (!isAdReady()) {
            return false;
        }
        mUIhandler.post(new Runnable() {
            @Override
            public void run() {
                // The cast relies on the layout having been created with an Activity in
                // initWithActivity.
                Activity activity = (Activity) mBannerLayout.getContext();
                FrameLayout mainLayout = (FrameLayout) activity.getWindow().getDecorView();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // For any other location no gravity is set and the FrameLayout default applies.
                if ("t".equals(location)) {
                    params.gravity = Gravity.TOP | Gravity.CENTER;
                } else if ("b".equals(location)) {
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                }
                // The first show adds the layout to the decor view; later shows only change its
                // layout params, so the view is never added twice.
                if (mBannerLayout.getParent() == null) {
                    mainLayout.addView(mBannerLayout, params);
                } else {
                    mBannerLayout.setLayoutParams(params);
                }
                mBannerLayout.setVisibility(View.VISIBLE);
                GameAlexLogger.logAdShow(MediationSource.IRONSOURCE, AdType.BANNER);
                if (mBannerEventListener != null) {
                    mBannerEventListener.onAdImpressed();
                }
            }
        });
        // True means the show was queued on the main thread, not that the banner is already on
        // screen.
        return true;
    }

    @Override
    public void hideBannerAd() {
        if (mBannerLayout != null) {
            // Unlike showAd, this changes the view directly on the calling thread; the layout
            // stays attached and loaded, so showAd can show it again without a new load.
            mBannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isAdReady() {
        // Ready needs both a layout and a completed load.
        return mBannerLayout != null && isBannerLoaded;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener listener) {
        mAdLoadListener = listener;
    }

    @Override
    public void setAdEventListener(GameBannerEventAdListener listener) {
        mBannerEventListener = listener;
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // init does nothing, so the real setup happens in initWithActivity.
        init(StarkContext.sContext);
        initWithActivity(activity);
    }

    /**
     * The layout belongs to the main activity, so it goes with it.
     */
    @Override
    public void onMainActivityDestroy(Activity activity) {
        if (mBannerLayout != null) {
            // Destroys the banner and clears both fields, so after the next onMainActivityCreate a
            // new layout must load before showAd returns true.
            IronSource.destroyBanner(mBannerLayout);
            mBannerLayout = null;
        }
        isBannerLoaded = false;
    }
}
