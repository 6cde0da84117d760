/*
 * Runs one reward-ad load on behalf of a subclass and reports how it ends. load parses the
 * placement id from the request's class data, arms a timeout on the main thread, sends a request
 * event and then calls onStarkAdLoad. The subclass ends the attempt by calling succeed or fail. A
 * success that arrives in time goes to the listener. A success after the timeout, or after the
 * listener has been cleared, is wrapped and put into the ad cache. The listener is nulled after
 * its first onAdLoaded or onAdFailed, and the timedOut flag changes every later load report.
 */
package org.galvalor.stark.core.reward;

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
import org.galvalor.stark.core.bodensee.event.ClickEvent;
import org.galvalor.stark.core.bodensee.event.DismissTrackEvent;
import org.galvalor.stark.core.bodensee.event.ImpressionEvent;
import org.galvalor.stark.core.bodensee.event.LoadEvent;
import org.galvalor.stark.core.bodensee.TrackingReporter;
import org.galvalor.stark.core.natives.IAdDataListener;
import org.galvalor.stark.core.tracking.TrackingSender;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public abstract class BaseStaticRewardAd<T> extends RewardAdBase implements IAdDataListener {


    /**
     * Bound to the main looper. The timeout runnable is the only thing this class posts, so
     * removeCallbacksAndMessages(null) is how each path cancels it.
     */
    private Handler handler;
    /**
     * Set by onTimeout and never reset. Once set, a late success is cached rather than delivered,
     * and both load reports carry NETWORK_TIMEOUT.
     */
    private boolean timedOut;
    /**
     * Set by destroy and read by isValidAd and isDestroyed.
     */
    private boolean destroyed;
    /**
     * This field hides the mEventListener inherited through RewardAdBase. This one receives load
     * results, while notifyRewarded in RewardAdBase uses the inherited field.
     */
    public CustomEventRewardListener mEventListener;
    public String mPlacementId;
    public Context mContext;

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean isValidAd() {
        return isAdLoaded() && !destroyed && !isExpired();
    }

    /**
     * params must be non-null because it is read at once. Expiry, timestamp and weight are copied
     * into the ad's own fields, which isExpired and the cache wrapper read later.
     */
    public BaseStaticRewardAd(Context context, RewardRequestParameter params, CustomEventRewardListener listener) {
        this.handler = new Handler(Looper.getMainLooper());
        mContext = context;
        mBaseAdParameter = params;
        mEventListener = listener;
        mExpireTime = mBaseAdParameter.mEexpireTime;
        mTimestamp = mBaseAdParameter.mTimestamp;
        weight = mBaseAdParameter.mWeight;
        sampleClassName = params.sampleClassName;
        sourceTag = params.sourceTag;
        SessionId = params.mSessionId;
    }

    /**
     * An empty placement id fails before the timer is armed or a request is reported. The timer is
     * armed before onStarkAdLoad, so a subclass that calls succeed or fail during that call still
     * finds a timer to cancel.
     */
    private void startLoading() {
        mPlacementId = onParseJsonParameter(mBaseAdParameter.mClassData);
        if (TextUtils.isEmpty(mPlacementId)) {
            fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
            return;
        }
        onStarkAdReady();
        scheduleTimeout();
        trackRequest();
        onStarkAdLoad();//子类
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    /**
     * When onStarkAdError returns true, the subclass owns the error and the listener is neither
     * told nor cleared, so a later success can still reach it.
     */
    private void handleFailure(AdErrorCode errorCode) {
        cancelTimeoutOnError(errorCode);
        Boolean onFailResult = onStarkAdError(errorCode);//子类处理错误
        if (onFailResult) {
        } else {
            if (mEventListener != null) {
                mEventListener.onAdFailed(errorCode);
                mEventListener = null;
            }
        }
    }

    /**
     * The timestamp is reset to now, so expiry counts from when the ad arrived, not from when the
     * request was built.
     */
    private void handleSuccess(T contentAd) {
        mBaseAdParameter.mTimestamp = System.currentTimeMillis();
        mTimestamp = mBaseAdParameter.mTimestamp;
        cancelTimeoutCallbacks();
        BaseStaticRewardAd<T> newReward = onStarkAdSucceed(contentAd);
        trackSuccess(AdErrorCode.RESULT_0K);
        // A timed-out load has already gone through the failure path, so the ad goes to the cache
        // even if a listener is still set.
        if (timedOut) {
            wrapAndCache(newReward);
        } else {
            if (mEventListener != null) {
                if (mEventListener != null) {
                    mEventListener.onAdLoaded(newReward);
                    mEventListener = null;
                }
            } else {
                // No listener is left to take the ad, so it is cached instead of dropped.
                wrapAndCache(newReward);
            }
        }
    }

    /**
     * Cached under the request's position id and the parsed placement id. The wrapper answers
     * validity and expiry by asking this ad.
     */
    private void wrapAndCache(BaseStaticRewardAd<T> newReward) {
        BaseStaticaAdsWrapper baseStaticaAdsWrapper = new BaseStaticaAdsWrapper();
        baseStaticaAdsWrapper.setStaticRewardAd(newReward);
        AdCacheManager.getInstance().putAd(mBaseAdParameter.mAdPositionId, mPlacementId, baseStaticaAdsWrapper);
    }

    /**
     * The timer is cancelled first, so a pending timeout cannot run after the subclass has
     * released its resources.
     */
    private void releaseResources() {
        cancelTimeoutOnDestroy();
        onStarkAdDestroy();//子类释放
    }

    public void load() {
        startLoading();
    }

    public void succeed(T contentAd) {
        handleSuccess(contentAd);
    }

    /**
     * The listener is settled before the failure event is sent. A timeout calls handleFailure
     * directly, so it sends no failure event of its own.
     */
    public void fail(AdErrorCode errorCode) {
        handleFailure(errorCode);
        trackFailure(errorCode);
    }

    @Override
    public void destroy() {
        // Set before release, so isValidAd already reports false while the subclass cleans up.
        destroyed = true;
        releaseResources();
        StarkLifecycleManager.getInstance(mContext).
                removeLifecycleListener(getPlacementId());
    }

    private void trackRequest() {
        sendRequestTrack();
    }

    private void cancelTimeoutCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    private void cancelTimeoutOnError(AdErrorCode errorCode) {
        handler.removeCallbacksAndMessages(null);
    }

    private void cancelTimeoutOnDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    private void onTimeout() {
        timedOut = true;
        handleFailure(AdErrorCode.NETWORK_TIMEOUT);
    }

    /**
     * Any earlier pending timeout is dropped first, so calling load twice leaves only the newest
     * timer. mTimeout is in milliseconds, and a value of zero or less runs the timeout on the next
     * pass of the main loop.
     */
    private void scheduleTimeout() {
        long timeoutMills = mBaseAdParameter.mTimeout;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, timeoutMills);
    }

    @Override
    @NotNull
    public String onParseJsonParameter(@NotNull String jsonParams) {
        return parsePlacementId(jsonParams);
    }

    /**
     * Unparsable JSON and a missing ad_pid key both give an empty string, which startLoading turns
     * into NETWORK_INVALID_PARAMETER. Example: {"ad_pid":"42"} gives 42.
     */
    private String parsePlacementId(@NotNull String jsonParams) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {

        }
        if (jsonObject == null) {
            return "";
        }
        return jsonObject.optString("ad_pid");
    }

    private void sendRequestTrack() {
        LoadEvent.trackRequest(mBaseAdParameter);
    }

    /**
     * After a timeout the event records NETWORK_TIMEOUT, and the real code goes in the rawCode
     * slot. Example: a late success reports NETWORK_TIMEOUT, status 1, with RESULT_0K's code as
     * rawCode.
     */
    private void trackSuccess(AdErrorCode errorCode) {
        String rawCode = null;
        if (timedOut) {
            rawCode = errorCode.code;
            errorCode = AdErrorCode.NETWORK_TIMEOUT;
        }
        TrackingReporter.report(mContext, new LoadEvent(mBaseAdParameter.getTrackKey())
                .setResult(mBaseAdParameter, errorCode, rawCode)
                .setStatus(1)
                .setAdType(StarkAdType.TYPE_REWARD));
    }

    /**
     * Uses the same substitution as trackSuccess but with status 0. A code passed to fail after
     * the timeout is sent as rawCode under NETWORK_TIMEOUT.
     */
    private void trackFailure(AdErrorCode errorCode) {
        String rawCode = null;
        if (timedOut) {
            rawCode = errorCode.code;
            errorCode = AdErrorCode.NETWORK_TIMEOUT;
        }
        TrackingReporter.report(mContext, new LoadEvent(mBaseAdParameter.getTrackKey())
                .setResult(mBaseAdParameter, errorCode, rawCode)
                .setStatus(0)
                .setAdType(StarkAdType.TYPE_REWARD));
    }

    /**
     * A clock earlier than the timestamp counts as expired. Example: with timestamp 1,000,000 and
     * expire time 60,000, the ad is not expired at 1,060,000 and is expired at 1,060,001.
     */
    @Override
    public boolean isExpired() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis < mTimestamp
                || (currentTimeMillis - mTimestamp) > mExpireTime ) {
            return true;
        }
        return false;
    }

    /**
     * These getters return an empty string when no request parameter is set.
     */
    public String getUnitId() {
        return mBaseAdParameter != null ? mBaseAdParameter.mUnitId : "";
    }

    public String getAdPositionId() {
        return mBaseAdParameter != null ? mBaseAdParameter.mAdPositionId : "";
    }

    public String getOfferClass() {
        return mBaseAdParameter != null ? mBaseAdParameter.mClassName : "";
    }

    /**
     * Third-party impression URLs go out before the SDK's own impression event.
     */
    @Override
    public void recordImp() {
        trackImpressions();
        TrackingReporter.report(mContext, new ImpressionEvent(mBaseAdParameter.getTrackKey())
                .setAdInfo(mBaseAdParameter, mAdId)
                .setAdType(StarkAdType.TYPE_REWARD)
        );
    }

    /**
     * Click URLs go out first, and a null or empty ad id is sent as an empty string.
     */
    @Override
    public void recordClick() {
        trackClicks();
        TrackingReporter.report(mContext, new ClickEvent(mBaseAdParameter.getTrackKey())
                .setAdInfo(mBaseAdParameter, !TextUtils.isEmpty(mAdId) ? mAdId : "")
                .setAdType(StarkAdType.TYPE_REWARD)
        );
    }

    /**
     * The list is cast to ArrayList, so it must be one. A null or empty list sends nothing.
     */
    private void trackImpressions() {
        if (!(mBaseAdParameter.impressionTacking != null)) {
            return;
        }
        ArrayList<String> tracking = (ArrayList<String>) mBaseAdParameter.impressionTacking;
        if (tracking == null || tracking.isEmpty()) {
            return;
        }
        TrackingSender.UrlTracker.track(tracking, mContext, null,
                TrackingSender.UrlTracker.getImpressionType());
    }

    /**
     * Follows the same rules as trackImpressions, using the click tracking type.
     */
    private void trackClicks() {
        if (!(mBaseAdParameter.clickTracking != null)) {
            return;
        }
        ArrayList<String> tracking = (ArrayList<String>) mBaseAdParameter.clickTracking;
        if (tracking == null || tracking.isEmpty()) {
            return;
        }
        TrackingSender.UrlTracker.track(tracking, mContext, null,
                TrackingSender.UrlTracker.getClickType());
    }

    public Singleton.SingletonType getSingletonType() {
        return Singleton.getSingletonType(sampleClassName);
    }

    /**
     * After the parent's handling, a dismiss event is sent and the lifecycle listener for this
     * placement is removed, as destroy also does.
     */
    @Override
    public void notifyAdDismissed() {
        super.notifyAdDismissed();
        TrackingReporter.report(mContext, new DismissTrackEvent(mBaseAdParameter.getTrackKey())
                .setAdInfo(mBaseAdParameter, mAdId)
                .setAdType(StarkAdType.TYPE_REWARD)
        );
        StarkLifecycleManager.getInstance(mContext).
                removeLifecycleListener(getPlacementId());
    }

    public abstract void onStarkAdLoad();

    public abstract StarkAdType onStarkAdStyle();

    /**
     * The returned ad is what the listener receives or the cache stores, and it may be this object
     * or another one.
     */
    public abstract BaseStaticRewardAd<T> onStarkAdSucceed(T contentAd);

    /**
     * Return true to take over the error, or false to let the base notify and clear the listener.
     */
    public abstract Boolean onStarkAdError(AdErrorCode errorCode);

    public abstract void onStarkAdDestroy();

    /**
     * No-op defaults that subclasses may override.
     */
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    /**
     * Runs after the placement id is parsed and before the timeout is armed.
     */
    public void onStarkAdReady() {
    }

    public abstract void setContentAd(T contentAd);
}
