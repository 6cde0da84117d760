/*
 * Drives one native ad request for a single ad source and turns its outcome into a listener
 * callback, a cache entry, a stored ad and tracking reports. A caller runs load(), which parses
 * the placement id from the request's class data, arms a timeout on a Handler, reports the request
 * and then hands control to the subclass's onStarkAdLoad(). The subclass answers later through
 * succeed() or fail(). If the timeout fires first, the loader is marked timed out and failure is
 * signalled, so a late success goes to AdCacheManager instead of the listener. Each time the
 * listener is notified it is then set to null, so it hears of the outcome at most once.
 */
package org.galvalor.stark.core.natives

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import org.json.JSONException
import org.json.JSONObject
import org.galvalor.stark.core.AdErrorCode
import org.galvalor.stark.core.cache.AdCacheManager
import org.galvalor.stark.core.bodensee.NativeAdTracker
import org.galvalor.stark.core.bodensee.TrackingReporter
import org.galvalor.stark.core.bodensee.event.LoadEvent
import org.galvalor.stark.core.store.NativeAdStore
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper
import org.galvalor.stark.openapi.StarkAdType

/**
 * T is the ad object type that the source delivers; subclasses map it to a BaseStaticNativeAd in
 * onStarkAdSucceed.
 */
abstract class AbstractNativeAdLoader<T>(var mContext: Context, var mLoadAdBase: NativeRequestParameter,
                                         var mCustomEventNativeListener: CustomEventNativeListener?) : IAdDataListener {
    var placementId: String? = null
    /**
     * Handler() binds to the Looper of the thread that builds the loader, so the timeout runs on
     * that thread; building it on a thread with no Looper throws.
     */
    private val handler = Handler()
    /**
     * Only onTimeout sets this, and nothing resets it. Once true, a later success is cached
     * instead of delivered, and both tracking reports record NETWORK_TIMEOUT while keeping the
     * real code as the raw code.
     */
    private var timedOut = false

    abstract fun onStarkAdLoad()

    /**
     * Returning true means the subclass handled the error itself, so the listener is neither
     * notified nor cleared.
     */
    abstract fun onStarkAdError(errorCode: AdErrorCode): Boolean

    /**
     * Returning null turns the success into a NATIVE_AD_STATIC_ERROR failure.
     */
    abstract fun onStarkAdSucceed(nativeAd: T): BaseStaticNativeAd<T>?

    abstract fun onStarkAdDestroy()

    abstract fun onStarkAdStyle(): StarkAdType

    @Throws(JSONException::class)
    private fun startLoad() {
        // Example: class data {"ad_pid":"123"} gives "123". Empty data, the literal "null" or JSON
        // without ad_pid gives an empty id and takes the else branch, and malformed JSON throws
        // JSONException out of load().
        placementId = onParseJsonParameter(mLoadAdBase.mClassData)
        if (!placementId.isNullOrEmpty()) {
            // The timeout is armed before onStarkAdLoad, so a source that never calls back still
            // ends in failure after mTimeout milliseconds.
            onStarkAdReady()
            // 开启超时
            startTimeout()

            // 广告请求上报、开始请求日志
            reportRequest()

            // 开始请求
            onStarkAdLoad()
        } else {
            // No timeout has been started on this path, so fail() only notifies and reports.
            fail(AdErrorCode.NETWORK_INVALID_PARAMETER)
            if (DEBUG) {
                Log.d(AbstractNativeAdLoader.TAG,
                        "PlacementId 为 NULL")
            }
        }
    }

    private fun handleFailure(errorCode: AdErrorCode) {
        // 取消超时
        logLoadFailure(errorCode)
        if (!onStarkAdError(errorCode)) {
            mCustomEventNativeListener?.onAdFailed(errorCode)
            mCustomEventNativeListener = null
        }
    }

    private fun handleSuccess(nativeAd: T) {
        // Cancels the pending timeout first, so onTimeout cannot fire while the result is being
        // handled.
        onInternalSucceed()
        mLoadAdBase.mTimestamp = System.currentTimeMillis()
        // 创建原生广告类
        val baseStaticNativeAd = onStarkAdSucceed(nativeAd)
        if (baseStaticNativeAd != null) {
            baseStaticNativeAd.placementId = placementId
            baseStaticNativeAd.setContentNative(nativeAd)
            // Only native-styled ads that carry an offerResourceId are written to NativeAdStore.
            if (baseStaticNativeAd.isNative
                    && !TextUtils.isEmpty(baseStaticNativeAd.offerResourceId)) {
                persistAd(baseStaticNativeAd)
            }
            if (!baseStaticNativeAd.isCheckBuild && DEBUG) {
                throw Exception("\n" + "Ad parameter assignment is not Build")
            }
            logSourceSucceed(1, AdErrorCode.RESULT_0K, baseStaticNativeAd)
            // A null listener means an outcome was already delivered, whether by timeout, fail()
            // or an earlier success; in that case the ad is kept in AdCacheManager.
            if (timedOut || mCustomEventNativeListener == null) {
                // 放到缓存中
                onCacheNativeAd(baseStaticNativeAd)
            } else {
                mCustomEventNativeListener?.onAdLoaded(baseStaticNativeAd)
            }
            // apply on null runs only the debug logging, so the listener ends up null on either
            // branch.
            mCustomEventNativeListener = null.apply {
                if (DEBUG) {
                    Log.d(AbstractNativeAdLoader.TAG,
                            "loadAdSucceed : SessionId : " + mLoadAdBase.mSessionId)
                    Log.d(AbstractNativeAdLoader.TAG,
                            "loadAdSucceed : baseStaticNativeAd.toString : $baseStaticNativeAd")
                }
            }
        } else {
            fail(AdErrorCode.NATIVE_AD_STATIC_ERROR)
        }
    }

    private fun persistAd(baseStaticNativeAd: BaseStaticNativeAd<T>) {
        NativeAdStore.saveAd(baseStaticNativeAd)
    }

    @Throws(JSONException::class)
    fun load() {
        startLoad()
    }

    @Throws(JSONException::class)
    override fun onParseJsonParameter(classData: String): String {
        return parsePlacementId(classData)
    }

    private fun destroyInternal() {
        // 取消超时
        cancelTimeout()
        onStarkAdDestroy()
    }

    fun succeed(nativeAd: T) {
        handleSuccess(nativeAd)
    }

    /**
     * The timeout path calls handleFailure alone; this path also sends a failure tracking report.
     */
    fun fail(errorCode: AdErrorCode) {
        handleFailure(errorCode)
        logSourceFail(errorCode)
    }

    /**
     * Cancels the timeout and lets the subclass release its ad; the listener is left as it is.
     */
    fun destroy() {
        destroyInternal()
    }

    fun onCacheNativeAd(baseStaticNativeAd: BaseStaticNativeAd<T>) {
        if (DEBUG) {
            Log.d(AbstractNativeAdLoader.TAG, "add NativeAd to Cache")
        }

        val staticaAdsWrapper = BaseStaticaAdsWrapper()
        staticaAdsWrapper.setStaticNativeAd(baseStaticNativeAd)
        // The wrapper is keyed by the request's position id and by the ad's placement id.
        AdCacheManager.getInstance().putAd(mLoadAdBase.mAdPositionId, baseStaticNativeAd.placementId, staticaAdsWrapper)
    }

    /**
     * This is an open hook; the base version only logs the request parameters when DEBUG is set.
     */
    open fun onStarkAdReady() {
        if (DEBUG) {
            Log.d(AbstractNativeAdLoader.TAG,
                    ("原生广告请求日志：  " + "广告源: " + mLoadAdBase.sampleClassName
                            + " ; 超时时间 ： " + mLoadAdBase.mTimeout + " ; 权重： "
                            + mLoadAdBase.mWeight + " ;  AdPositionId : " + mLoadAdBase.mAdPositionId
                            + " ; PlacementId" + mLoadAdBase.placementId + " ; SessionId : " + mLoadAdBase.mSessionId))
        }
    }

    private fun reportRequest() {
        sendRequestReport()
    }

    private fun onInternalSucceed() {
        handler.removeCallbacksAndMessages(null)
        if (DEBUG) {
            Log.d(AbstractNativeAdLoader.TAG, "internalLoadSucceed")
        }
    }

    private fun logLoadFailure(errorCode: AdErrorCode) {
        handler.removeCallbacksAndMessages(null)
        if (DEBUG) {
            Log.d(AbstractNativeAdLoader.TAG,
                    ("loadAdFail : SessionId : " + mLoadAdBase.mSessionId
                            + " AdErrorCode code: " + errorCode.code + " AdErrorCode message : "
                            + errorCode.message))
        }
    }

    private fun cancelTimeout() {
        handler.removeCallbacksAndMessages(null)
    }

    private fun onTimeout() {
        timedOut = true
        if (DEBUG) {
            Log.d(AbstractNativeAdLoader.TAG,
                    "onTimeout : SessionId : " + mLoadAdBase.mSessionId)
        }
        handleFailure(AdErrorCode.NETWORK_TIMEOUT)
    }

    private fun startTimeout() {
        if (DEBUG) {
            Log.d(AbstractNativeAdLoader.TAG,
                    "start Waiting Timeout: SessionId : " + mLoadAdBase.mSessionId)
        }
        handler.removeCallbacksAndMessages(null)
        // Callbacks are removed just before posting, which keeps at most one timeout pending on
        // this handler.
        handler.postDelayed({
            onTimeout()
        }, mLoadAdBase.mTimeout)
    }

    private fun sendRequestReport() {
        LoadEvent.trackRequest(mLoadAdBase)
    }

    private fun logSourceSucceed(status: Int, errorCode: AdErrorCode,
                                 baseStaticNativeAd: BaseStaticNativeAd<T>) {
        var errorDetailCode = errorCode
        var rawCode: String? = null

        if (DEBUG) {
            Log.d("AnalyzeLog ", "logSourceSucceedEvent")
        }
        // Example: a success that arrives after the timeout is reported with NETWORK_TIMEOUT, with
        // rawCode set to the code of RESULT_0K.
        if (timedOut) {
            rawCode = errorDetailCode.code
            errorDetailCode = AdErrorCode.NETWORK_TIMEOUT
        }
        // NativeAdTracker runs only when the request type is TYPE_NATIVE, while the report's ad
        // type follows the ad's own isBanner flag.
        if (mLoadAdBase.mStarkAdType == StarkAdType.TYPE_NATIVE) {
            NativeAdTracker.track(baseStaticNativeAd)
        }
        TrackingReporter.report(mContext, LoadEvent(mLoadAdBase.trackKey)
                .setSuccessInfo(baseStaticNativeAd, mLoadAdBase, errorDetailCode, rawCode)
                .setStatus(status).setAdType(
                        if (baseStaticNativeAd.isBanner)
                            StarkAdType.TYPE_BANNER_300X250
                        else
                            StarkAdType.TYPE_NATIVE
                )
        )
    }

    private fun logSourceFail(errorCode: AdErrorCode) {
        var errorDetailCode = errorCode
        var rawCode: String? = null
        if (timedOut) {
            rawCode = errorDetailCode.code
            errorDetailCode = AdErrorCode.NETWORK_TIMEOUT
        }
        if (DEBUG) {
            Log.d("AnalyzeLog ", "logSourceFailEvent")
        }
        // Status 0 marks a failure, against the 1 that handleSuccess passes for a success.
        TrackingReporter.report(mContext, LoadEvent(mLoadAdBase.trackKey)
                .setFailureInfo(mLoadAdBase, errorDetailCode, rawCode).setStatus(0)
                .setAdType(mLoadAdBase.mStarkAdType)
        )
    }

    @Throws(JSONException::class)
    private fun parsePlacementId(adData: String): String {
        if (!TextUtils.isEmpty(adData)
                && "null" != adData) {
            // optString returns an empty string when ad_pid is missing, which startLoad treats as
            // a failure.
            return JSONObject(adData).optString("ad_pid")
        }
        return ""
    }

    companion object {
        const val TAG = "Stark.AbstractNativeAdLoader"
        val DEBUG = false
    }
}
