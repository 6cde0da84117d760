/*
 * Adapts the Audience Network native ad to the stark ad framework. FacebookNative.loadAd builds a
 * FaceBookNativeLoader and calls load. The loader creates a NativeAd in onStarkAdReady, checks the
 * FbSourceHelper limits in onStarkAdLoad, maps SDK errors to AdErrorCode, and on success wraps the
 * ad in FbStaticNativeAd. That wrapper fills in the text content, attaches media, icon and
 * AdChoices views, and registers the main view for interaction. For a configured number of
 * milliseconds it then lays a view over the main view that takes taps. Click and impression
 * callbacks from the SDK listener are forwarded through the wrapper once it exists.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.bodensee.BaseAnalyze;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.facebook.analyze.FacebookAnalyzeImpl;
import org.galvalor.stark.facebook.opt.FCROptConfig;
import org.galvalor.stark.facebook.opt.FROpt;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * Facebook Native Ad 加载者
 */
public class FacebookNative extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {
    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.FacebookNative";
    /**
     * Holds the loader from the most recent loadAd call so that destroy can release it; each new
     * loadAd call replaces it.
     */
    private FaceBookNativeLoader mFaceBookNativeLoader;

    /**
     * Drives one native request: onStarkAdReady creates the SDK object, onStarkAdLoad starts the
     * request, and onStarkAdSucceed wraps the loaded ad.
     */
    static class FaceBookNativeLoader extends AbstractNativeAdLoader<NativeAd> {
        private static final String TAG = "Stark.FaceBookNativeLoader";
        /**
         * Assigned only in onStarkAdSucceed. Until then the listener's click and impression
         * callbacks find it null and are dropped.
         */
        private FbStaticNativeAd mFbStaticNativeAd;
        /**
         * onStarkAdLoad dereferences this without a null check, so onStarkAdReady must have run
         * before it.
         */
        private NativeAd mFbNativeAd;
        private NativeRequestParameter mLoadAdBase;
        private Context mContext;

        public FaceBookNativeLoader(@NotNull Context context, @NotNull NativeRequestParameter requestParameter,
                @NotNull CustomEventNativeListener customEventNativeListener) {
            super(context, requestParameter, customEventNativeListener);
            mLoadAdBase = requestParameter;
            mContext = context;
        }

        @Override
        public void onStarkAdReady() {
            super.onStarkAdReady();
            // The placement id comes from the request parameter kept in the constructor, so each
            // loader is bound to one placement.
            mFbNativeAd = new NativeAd(mContext, mLoadAdBase.getPlacementId());
        }

        @NotNull
        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE;
        }

        @Override
        public void onStarkAdLoad() {
            // Both helper checks return true when a load is allowed. A false result fails the
            // request before the listener is set or a load time is stamped.
            if (!FbSourceHelper.isOverTooFrequentProtection()) {
                fail(AdErrorCode.SOURCE_IN_TOO_FREQUENT_PROTECTION);
                return;
            }

            if (!FbSourceHelper.isOverLoadIntervalLimit()) {
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }

            // A new listener is installed on every load, and it maps each SDK outcome onto the
            // base loader's fail and succeed calls.
            mFbNativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // SDK codes not listed below, such as the mediation error that the reward
                    // adapter maps, stay UNSPECIFIED here.
                    AdErrorCode adErrorCode = AdErrorCode.UNSPECIFIED;
                    switch (adError.getErrorCode()) {
                        case com.facebook.ads.AdError.NETWORK_ERROR_CODE:
                            adErrorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case com.facebook.ads.AdError.NO_FILL_ERROR_CODE:
                            adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case com.facebook.ads.AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                            adErrorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            // Records the throttle in FbSourceHelper, which the checks at the top
                            // of onStarkAdLoad consult. The reward adapter reports to the same
                            // helper.
                            FbSourceHelper.setLoadedTooFrequently();
                            break;
                        case com.facebook.ads.AdError.SERVER_ERROR_CODE:
                            adErrorCode = AdErrorCode.SERVER_ERROR;
                            break;
                        case com.facebook.ads.AdError.INTERNAL_ERROR_CODE:
                            adErrorCode = AdErrorCode.INTERNAL_ERROR;
                            break;
                        default:
                            break;
                    }
                    fail(adErrorCode);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A null ad is reported as an UNSPECIFIED failure instead of being passed on
                    // as a success.
                    if (ad == null) {
                        fail(AdErrorCode.UNSPECIFIED);
                        return;
                    }

                    // Hands over the stored NativeAd field, not the callback's ad argument.
                    succeed(mFbNativeAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (mFbStaticNativeAd != null) {
                        mFbStaticNativeAd.notifyAdClicked();
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    if (mFbStaticNativeAd != null) {
                        mFbStaticNativeAd.notifyAdImpressed();
                    }
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                }
            });
            // The load time is stamped as soon as the request starts, whether it later succeeds or
            // fails. The interval check reads this helper state.
            mFbNativeAd.loadAd();
            FbSourceHelper.setSourceLoadTime();
        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public @Nullable BaseStaticNativeAd<NativeAd> onStarkAdSucceed(NativeAd nativeAd) {
            // Keeps the wrapper in a field so that the listener's click and impression callbacks
            // can reach it.
            mFbStaticNativeAd = new FbStaticNativeAd(mContext, this, nativeAd);
            return mFbStaticNativeAd;
        }

        @Override
        public boolean onStarkAdError(@NotNull AdErrorCode adErrorCode) {
            return false;
        }
    }

    /**
     * Wraps a loaded NativeAd for display: it binds text and views to a NativeStaticViewHolder and
     * releases the SDK object on destroy.
     */
    static class FbStaticNativeAd extends BaseStaticNativeAd<NativeAd> {
        private static final String TAG = "Stark.FbStaticNativeAd";
        private NativeAd mNativeAd;
        private Context mContext;
        private MediaView mediaView;
        private AdIconView adIconView;
        /**
         * Starts at 1000 ms and is replaced in the constructor by the configured value. Zero or a
         * negative value turns the overlay off.
         */
        private long mClickDelayTime = 1000;
        //添加的遮罩
        private View barrierView = null;
        private long barrierTime = 0;
        /**
         * Kept so that a repeated prepare can cancel an overlay add that has been posted but not
         * yet run.
         */
        private Runnable mCoverRunnable = null;

        /**
         * Carries the delayed removal of the overlay. onDestroy and each new overlay clear its
         * pending callbacks.
         */
        private Handler mMainHandler = new Handler(Looper.getMainLooper());

        public FbStaticNativeAd(@NotNull Context context, @NotNull AbstractNativeAdLoader<NativeAd> loader,
                @Nullable NativeAd nativeAd) {
            super(context, loader, nativeAd);
            this.mNativeAd = nativeAd;
            this.mContext = context;
            // Reads the per-unit delay in milliseconds. addCoverViewIfNeed uses it both to skip
            // the overlay and as the removal delay.
            mClickDelayTime = FCROptConfig.getInstance(mContext).getFCDMS(getUnitId());
        }

        @Override
        public boolean isExpired() {
            // When the SDK object exists, its own invalidation flag decides expiry; otherwise the
            // base class decides.
            if (mNativeAd != null) {
                return mNativeAd.isAdInvalidated();
            }
            return super.isExpired();
        }

        @Override
        public void setContentNative(@Nullable NativeAd nativeAd) {
            // nativeAd is dereferenced directly, so a null argument throws here. The content is
            // marked native and not banner.
            NativeContentBuilder.Companion.Builder(this)
                    .setCallToAction(nativeAd.getAdCallToAction())
                    .setText(nativeAd.getAdBodyText())
                    .setTitle(nativeAd.getAdHeadline())
                    .setBanner(false)
                    .setNative(true)
                    .build();
        }

        @Override
        protected void onDestroy() {
            // The listener is cleared before destroy, so callbacks that arrive late cannot reach
            // this wrapper. Pending overlay callbacks on the handler are also dropped.
            if (mNativeAd != null) {
                mNativeAd.setAdListener(null);
                mNativeAd.destroy();
            }
            if (mMainHandler != null) {
                mMainHandler.removeCallbacksAndMessages(null);
            }
            if (barrierView != null) {
                barrierView = null;
            }
        }

        @Override
        protected void onPrepare(@NotNull NativeStaticViewHolder holder, @NotNull @Nullable List<? extends View> list) {
            // Any exception while binding views is swallowed, so a failed prepare leaves the ad
            // partly bound with no error reported.
            try {
                //mediaView
                if (holder.getMediaView() != null) {
                    // A new MediaView is made on each prepare that has a media slot. With no slot,
                    // the field keeps its earlier value, or null, when it is passed to
                    // registerViewForInteraction.
                    mediaView = new MediaView(mContext);
                    holder.getMediaView().addMediaView(mediaView, holder, null);
                }
                //adchoice
                if (holder.getAdChoiceViewGroup() != null && (holder.getAdChoiceViewGroup() instanceof ViewGroup)) {
                    holder.getAdChoiceViewGroup().removeAllViews();
                    AdChoicesView adChoicesView = new AdChoicesView(mContext, mNativeAd, true);
                    addAdChoiceView(holder, adChoicesView);
                }
                //adIcon
                if (holder.getAdIconView() != null) {
                    adIconView = new AdIconView(mContext);
                    holder.getAdIconView().addAIconView(adIconView, holder, null);
                }
                // A null list registers the holder's own views as clickable; an empty list uses
                // the SDK overload with no view list; any other list is passed through with a raw
                // cast.
                if (list == null) {
                    List<View> views = holder.getViews();
                    mNativeAd.registerViewForInteraction(holder.getMainView(), mediaView, adIconView, views);
                } else if (list.isEmpty()) {
                    mNativeAd.registerViewForInteraction(holder.getMainView(), mediaView, adIconView);
                } else {
                    mNativeAd.registerViewForInteraction(holder.getMainView(), mediaView, adIconView, (List) list);
                }
                //进行遮罩
                addCoverViewIfNeed(holder.getMainView());
            } catch (Exception e) {
            }
        }

        /**
         * Replaces whatever the AdChoices container held with the given view.
         */
        private void addAdChoiceView(NativeStaticViewHolder holder, View adChoicesView) {
            if (adChoicesView == null || holder.getAdChoiceViewGroup() == null) {
                return;
            }
            ViewGroup adChoiceLayout = holder.getAdChoiceViewGroup();
            adChoiceLayout.removeAllViews();
            adChoiceLayout.addView(adChoicesView);
            // addView without layout params gives the child FrameLayout.LayoutParams from the
            // FrameLayout, so the cast holds, and END gravity pins the AdChoices view to the
            // trailing edge.
            if (adChoiceLayout instanceof FrameLayout) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adChoicesView.getLayoutParams();
                layoutParams.gravity = Gravity.END;
                holder.getAdChoiceViewGroup().requestLayout();
            }
        }

        /**
         * Returns the highest elevation among the direct children. For example, children at 0, 4
         * and 2 give 4. Before Lollipop, with no children, or on any exception, it returns 0.
         */
        private float getMaxElevation(ViewGroup parentView) {
            float maxElevation = 0;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && parentView != null) {
                    if (parentView.getChildCount() > 0) {
                        int childCount = parentView.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View childView = parentView.getChildAt(i);
                            if (childView.getElevation() > maxElevation) {
                                maxElevation = childView.getElevation();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            return maxElevation;
        }

        /**
         * 添加 监视的 覆盖层
         *
         * @param adMainView 被添加的 主View
         */
        private void addCoverViewIfNeed(View adMainView) {
            // Puts a clickable blank view over the main view for mClickDelayTime milliseconds so
            // taps during that window reach the overlay instead of the ad. A later prepare
            // replaces the earlier overlay.
            if (adMainView == null) {
                return;
            }
            if (mClickDelayTime <= 0) {
                return;
            }
            barrierTime = System.currentTimeMillis();

            // The main view itself is the container for the overlay, despite the variable's name.
            final ViewGroup adMainViewParent = (ViewGroup) adMainView;
            try {

                float elevation = 0;
                // An earlier overlay is detached from wherever it sits, and its elevation is
                // carried over to the new one.
                if (barrierView != null) {
                    barrierView.setClickable(false);
                    adMainViewParent.removeView(barrierView);
                    //如果还在
                    if (barrierView.getParent() != null) {
                        ((ViewGroup) barrierView.getParent()).removeView(barrierView);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = barrierView.getElevation();
                    }
                }
                barrierView = new View(mContext);
                // With no earlier overlay, the new one takes the children's highest elevation.
                // Since Lollipop, drawing and touch order follow Z, so the overlay sits at or
                // above every child.
                if (elevation == 0) {
                    elevation = getMaxElevation(adMainViewParent);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    barrierView.setElevation(elevation);
                }
                // The empty listener makes the view clickable, so it consumes the taps it
                // receives.
                barrierView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                if (barrierView != null) {
                    if (mCoverRunnable != null) {
                        adMainViewParent.removeCallbacks(mCoverRunnable);
                    }
                    // Posting to the view defers the add until the view can report its size. The
                    // overlay then matches the main view's width and height, or reuses the main
                    // view's own layout params when either is 0.
                    mCoverRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (barrierView != null) {
                                adMainViewParent.removeView(barrierView);
                                if (barrierView.getParent() == null) {
                                    try {
                                        if (adMainViewParent.getWidth() != 0 && adMainViewParent.getHeight() != 0) {
                                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(adMainViewParent.getWidth(),
                                                    adMainViewParent.getHeight());
                                            adMainViewParent.addView(barrierView, layoutParams);
                                        } else {
                                            adMainViewParent.addView(barrierView, adMainView.getLayoutParams());
                                        }
                                    } catch (Throwable t) {
                                    }
                                }
                            }
                        }
                    };
                    adMainViewParent.post(mCoverRunnable);
                }
                // Clears any earlier removal and schedules this one. With the default 1000 ms, the
                // overlay is taken off about one second after prepare.
                mMainHandler.removeCallbacksAndMessages(null);
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adMainViewParent != null && barrierView != null) {
                            adMainViewParent.removeView(barrierView);
                        }
                    }
                }, mClickDelayTime);
            } catch (Exception e) {
                // If building or adding the overlay throws, both the timed removal and the posted
                // add are cancelled and any attached overlay is taken off.
                if (mMainHandler != null) {
                    mMainHandler.removeCallbacksAndMessages(null);
                }
                //如果addView出错，需要移除此监视器
                if (adMainViewParent != null && barrierView != null) {
                    adMainViewParent.removeView(barrierView);
                }
                if (adMainViewParent != null && mCoverRunnable != null) {
                    adMainViewParent.removeCallbacks(mCoverRunnable);
                }
            }
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Registers the analyzer class under the "FacebookNative" key and hooks FROpt into the
        // application before any load runs.
        BaseAnalyze.canAnalyzeCache.put("FacebookNative",FacebookAnalyzeImpl.class);
        FROpt.register(StarkGlobalParameter.getApplication());
    }

    @Override
    public void destroy() {
        if (mFaceBookNativeLoader != null) {
            mFaceBookNativeLoader.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Support depends only on whether the SDK's NativeAd class can be loaded; any
            // Throwable, such as a missing class, yields false.
            Class<?> clazz = Class.forName("com.facebook.ads.NativeAd");
            if (null != clazz) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener customEventNativeListener) throws JSONException {
        // Each call builds a new loader; the earlier one is not reused.
        mFaceBookNativeLoader = new FaceBookNativeLoader(context, requestParameter, customEventNativeListener);
        mFaceBookNativeLoader.load();
    }

    @Override
    public String getSourceParseTag() {
        // The parse tag and the source tag are both "an" for native ads.
        return "an";
    }

    @Override
    public String getSourceTag() {
        return "an";
    }
}
