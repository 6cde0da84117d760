/*
 * Runs one load attempt for an interstitial and settles a one-shot load listener with either the
 * loaded ad or an error code. load reads a placement id from the JSON class data, arms a
 * main-thread timeout, reports the request and then hands off to the subclass. The subclass
 * answers through succeed or fail. The handler's pending timeout, the timedOut flag and the
 * nullable listener are the state these paths share. A success that arrives after the timeout, or
 * after the listener was cleared, is put into the ad cache instead of being delivered.
 */
package org.galvalor.stark.core.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;
import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.cache.AdCacheManager;
import org.galvalor.stark.core.bodensee.TrackingReporter;
import org.galvalor.stark.core.bodensee.event.ClickEvent;
import org.galvalor.stark.core.bodensee.event.ImpressionEvent;
import org.galvalor.stark.core.bodensee.event.LoadEvent;
import org.galvalor.stark.core.natives.IAdDataListener;
import org.galvalor.stark.core.tracking.TrackingSender;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.InterstitialEventListener;
import org.galvalor.stark.openapi.StarkAdType;

public abstract class BaseStaticInterstitialAd<T> extends BaseInterstitialAd<InterstitialEventListener, InterstitialRequestParameter> implements IAdDataListener {


    public CustomEventInterstitialListener mEventInterstitialListener;
    public Context mContext;

    public String mPlacementId;
    /**
     * Only the timeout runnable is ever posted here, so each removeCallbacksAndMessages(null)
     * below cancels that timer.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;
    /**
     * Never reset once set, so every later success is cached and tracked under NETWORK_TIMEOUT.
     */
    private boolean timedOut;

    public BaseStaticInterstitialAd(Context context, InterstitialRequestParameter offerParameter, CustomEventInterstitialListener listener) {
        mContext = context;
        mBaseAdParameter = offerParameter;
        mEventInterstitialListener = listener;
        mExpireTime = offerParameter.mEexpireTime;
        mTimestamp = offerParameter.mTimestamp;
        this.weight = offerParameter.mWeight;
        this.sampleClassName = offerParameter.sampleClassName;
        sourceTag = offerParameter.sourceTag;
        SessionId = offerParameter.mSessionId;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean isValidAd() {
        // Valid only while the subclass reports loaded, destroy has not run and the expiry window
        // has not passed.
        return isAdLoaded() && !destroyed && !isExpired();
    }


    public void load() {
        startLoading();
    }


    private void startLoading() {

        // A missing key or unparsable class data gives an empty id, which fails with
        // NETWORK_INVALID_PARAMETER before any timer or request event.
        mPlacementId = onParseJsonParameter(mBaseAdParameter.mClassData);

        if (TextUtils.isEmpty(mPlacementId)) {
            fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
            return;
        }

        // The timer is armed before onStarkAdLoad. A subclass that calls succeed or fail
        // synchronously inside it still cancels the timer, and the request event is reported
        // before any result event.
        onStarkAdReady();
        scheduleTimeout();
        reportAdRequest();
        onStarkAdLoad();

    }

    private void handleFailure(AdErrorCode errorCode) {
        // The timer is cancelled first so a failure cannot be followed by a timeout failure. If
        // the subclass returns true, the listener is neither told nor cleared.
        clearCallbacksOnError(errorCode);
        boolean handled = onStarkAdError(errorCode);
        if (!handled) {
            if (mEventInterstitialListener != null) {
                mEventInterstitialListener.onAdFailed(errorCode);
                mEventInterstitialListener = null;
            }
        }
    }

    public void succeed(T staticAd) {
        handleSuccess(staticAd);
    }

    private void handleSuccess(T staticAd) {
        clearTimeoutCallbacks();
        // The load time is reset to the moment of success, so isExpired counts from here and not
        // from the request.
        mBaseAdParameter.mTimestamp = System.currentTimeMillis();
        mTimestamp = mBaseAdParameter.mTimestamp;
        // The ad returned by the subclass, not necessarily this object, is what gets delivered or
        // cached.
        BaseStaticInterstitialAd<T> interstitialAd = onStarkAdSucceed(staticAd);
        trackLoadSuccess(AdErrorCode.RESULT_0K);
        // a late result, or one nobody waits for any more, goes to the cache
        if (timedOut || null == mEventInterstitialListener) {
            registerAd(interstitialAd);
        } else if (mEventInterstitialListener != null) {
            mEventInterstitialListener.onAdLoaded(interstitialAd);
            // Clearing the listener makes delivery one-shot; a second succeed call would go to the
            // cache.
            mEventInterstitialListener = null;
        }
    }

    private void registerAd(BaseStaticInterstitialAd<T> interstitialAd) {
        BaseStaticaAdsWrapper adsWrapper = new BaseStaticaAdsWrapper();
        adsWrapper.setStaticInterstitialAd(interstitialAd);
        // The cache key is the position id plus the placement id of the returned ad.
        AdCacheManager.getInstance().putAd(mBaseAdParameter.mAdPositionId, interstitialAd.getPlacementID(), adsWrapper);
    }

    public void fail(AdErrorCode errorCode) {
        handleFailure(errorCode);
        // The listener is told before the load event is reported. If a timeout already fired, the
        // event is recorded as NETWORK_TIMEOUT.
        trackLoadFailure(errorCode);
    }

    @Override
    public void destroy() {
        // The flag is set before the hooks run, so isValidAd is already false during
        // onStarkAdDestroy.
        destroyed = true;
        release();
    }

    private void release() {
        clearHandlerCallbacks();
        onStarkAdDestroy();
    }


    @NotNull
    @Override
    public String onParseJsonParameter(@NotNull String adExtras) {
        return parsePlacementId(adExtras);
    }

    public String getPlacementID() {
        return mPlacementId;
    }

    /**
     * For example, {"ad_pid":"123"} gives "123". Malformed JSON is swallowed and gives "", and
     * optString also returns "" when the key is absent.
     */
    private String parsePlacementId(String adExtras) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(adExtras);
        } catch (Exception e) {
        }
        String placementId = "";
        if (jsonObject != null) {
            placementId = jsonObject.optString("ad_pid");
        }
        return placementId;
    }

    private void reportAdRequest() {
        sendRequestTracking();
    }

    private void scheduleTimeout() {
        // postDelayed takes milliseconds. The previous timer is removed first, so a repeated load
        // leaves one pending timeout.
        long timeLimit = mBaseAdParameter.mTimeout;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadTimeout();
            }
        }, timeLimit);
    }

    private void onLoadTimeout() {
        // The timeout path calls only handleFailure, so no load-failure event is reported here;
        // the flag instead marks the event of any later result.
        timedOut = true;
        handleFailure(AdErrorCode.NETWORK_TIMEOUT);
    }

    private void clearTimeoutCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    private void clearCallbacksOnError(AdErrorCode errorCode) {
        handler.removeCallbacksAndMessages(null);
    }

    private void clearHandlerCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    private void sendRequestTracking() {
        LoadEvent.trackRequest(mBaseAdParameter);
    }

    private void trackLoadSuccess(AdErrorCode errorCode) {
        String code = null;
        // For a late success, the event carries NETWORK_TIMEOUT as its result, RESULT_0K's code as
        // the extra code, and status 1.
        if (timedOut) {
            code = errorCode.code;
            errorCode = AdErrorCode.NETWORK_TIMEOUT;
        }
        LoadEvent event = new LoadEvent(mBaseAdParameter.getTrackKey())
                .setResult(mBaseAdParameter, errorCode, code)
                .setStatus(1)
                .setAdType(StarkAdType.TYPE_INTERSTITIAL);
        TrackingReporter.report(mContext, event);
    }

    private void trackLoadFailure(AdErrorCode errorCode) {
        String code = null;
        if (timedOut) {
            code = errorCode.code;
            errorCode = AdErrorCode.NETWORK_TIMEOUT;
        }
        LoadEvent event = new LoadEvent(mBaseAdParameter.getTrackKey())
                .setResult(mBaseAdParameter, errorCode, code)
                .setStatus(0)
                .setAdType(StarkAdType.TYPE_INTERSTITIAL);
        TrackingReporter.report(mContext, event);
    }

    @Override
    public boolean isExpired() {
        long now = System.currentTimeMillis();

        //check time changed
        if (now < mTimestamp) {
            return true;
        }
        // With mExpireTime 3600000 and a load at t, the ad expires once now - t exceeds 3600000;
        // exactly equal is still fresh.
        if ((now - mTimestamp) > mExpireTime) {
            return true;
        }

        return false;
    }

    public String getUnitId() {
        String adUnitid = "";
        if (mBaseAdParameter != null) {
            adUnitid = mBaseAdParameter.mUnitId;
        }
        return adUnitid;
    }

    public String getAdPositionId() {
        String adPositionId = "";
        if (mBaseAdParameter != null) {
            adPositionId = mBaseAdParameter.mAdPositionId;
        }
        return adPositionId;
    }

    /**
     * current offer source
     *
     * @return offer
     */
    public String getOfferClass() {
        String className = "";
        if (mBaseAdParameter != null) {
            className = mBaseAdParameter.mClassName;
        }
        return className;
    }


    @Override
    public void recordClick() {
        // Reached at most once per ad through notifyAdClicked. The URL trackers fire before the
        // click event is reported.
        trackClicks();
        ClickEvent clickEvent = new ClickEvent(mBaseAdParameter.getTrackKey())
                .setAdInfo(mBaseAdParameter, !TextUtils.isEmpty(mAdId) ? mAdId : "")
                .setAdType(StarkAdType.TYPE_INTERSTITIAL);
        TrackingReporter.report(mContext, clickEvent);
    }


    @Override
    public void recordImp() {
        trackImpressions();
        ImpressionEvent impressionEvent = new ImpressionEvent(mBaseAdParameter.getTrackKey())
                .setAdInfo(mBaseAdParameter, mAdId)
                .setAdType(StarkAdType.TYPE_INTERSTITIAL);
        TrackingReporter.report(mContext, impressionEvent);
    }

    @Override
    public String toString() {
        String description = mBaseAdParameter.toString();
        description += "\n getOfferClass = " + getOfferClass()
                + "\n getAdPositionId = " + getAdPositionId()
                + "\n getUnitId = " + getUnitId()
                + "\n isExpired = " + isExpired()
                + "\n getPlacementID = " + getPlacementID()
                + "\n isDisplayed = " + isDisplayed()
                + "\n isAdLoaded = " + isAdLoaded();
        return description;
    }

    private void trackImpressions() {
        if (null != mBaseAdParameter.impressionTacking) {
            // An empty list skips sending; the cast requires the stored list to be an ArrayList.
            ArrayList<String> impReportUrls = (ArrayList<String>) mBaseAdParameter.impressionTacking;
            if (impReportUrls != null && !impReportUrls.isEmpty()) {
                TrackingSender.UrlTracker.track(impReportUrls, mContext, null,
                        TrackingSender.UrlTracker.getImpressionType());
            }
        }
    }

    private void trackClicks() {
        if (null != mBaseAdParameter.clickTracking) {
            ArrayList<String> clickTrackerUrls = (ArrayList<String>) mBaseAdParameter.clickTracking;
            if (clickTrackerUrls != null && !clickTrackerUrls.isEmpty()) {
                TrackingSender.UrlTracker.track(clickTrackerUrls, mContext, null, TrackingSender.UrlTracker.getClickType());
            }
        }
    }


    public Singleton.SingletonType getSingletonType() {
        return Singleton.getSingletonType(sampleClassName);
    }



    /**
     * Optional hook with an empty default. It runs after the placement id is parsed and before the
     * timer starts.
     */
    public void onStarkAdReady() {
    }

    public abstract void onStarkAdLoad();

    /**
     * The returned ad is the one passed to onAdLoaded or to the cache.
     */
    public abstract BaseStaticInterstitialAd<T> onStarkAdSucceed(T staticAd);

    /**
     * Returning true keeps the listener and suppresses onAdFailed.
     */
    public abstract boolean onStarkAdError(AdErrorCode errorCode);

    public abstract StarkAdType onStarkAdStyle();

    public abstract void onStarkAdDestroy();

    public abstract void setContentAd(T bean);
}
