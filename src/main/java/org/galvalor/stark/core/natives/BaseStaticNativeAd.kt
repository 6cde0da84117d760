/*
 * Wraps one network-specific native ad of type T and copies its request settings from the loader
 * when constructed. prepare binds a view holder, moves a tagged view out of its placeholder and
 * then hands off to subclass hooks. Impressions and clicks are each recorded once: tracker URLs
 * are fired and an event keyed by the request's trackKey is reported. destroy marks the ad dead,
 * clears views, destroys the loader and releases the tracker for that key. The nested builder
 * fills the display fields, hashes them into offerResourceId and refuses to finish until an ad
 * type is assigned.
 */
package org.galvalor.stark.core.natives

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import org.galvalor.stark.common.Singleton
import org.galvalor.stark.common.Utils
import org.galvalor.stark.core.bodensee.event.ClickEvent
import org.galvalor.stark.core.bodensee.event.ImpressionEvent
import org.galvalor.stark.core.bodensee.NativeAdTracker
import org.galvalor.stark.core.bodensee.TrackingReporter
import org.galvalor.stark.core.tracking.TrackingSender.UrlTracker
import org.galvalor.stark.openapi.NativeImage
import org.galvalor.stark.openapi.StarkAdType

/**
 * T is the network's own ad object type; netWorkNativeAd may be null, and subclasses receive it
 * through setContentNative.
 */
abstract class BaseStaticNativeAd<T>(var context: Context, var abstractNativeAdLoader: AbstractNativeAdLoader<T>,
                                     var netWorkNativeAd: T?) : BaseNativeAd(), ClickInterface {

    /**
     * Gates the AnalyzeLog debug output; nothing in this class sets it to true.
     */
    private var logEnabled = false
    var isDestroyed = false
      private set(value) { field = value }
    /**
     * Shared by notifyAdClicked and notifyAdClickedForNoRecord; once either sets it,
     * notifyAdClicked never reports a click again.
     */
    var isRecordedClicked = false
      private set(value) { field = value }
    /**
     * Kept apart from isRecordedClicked, so openRecordClick can report one more click even after
     * notifyAdClicked has reported one.
     */
    private var clickOpened = false
    var isRecordedImpression = false
      private set(value) { field = value }

    private val logTag = "Stark.BaseStaticNativeAd"

    var placementId: String? = null
    var isCheckBuild = false
    var shouldPrepareIcon = false
    var shouldPrepareBanner = false
    var iconImage: NativeImage? = null
    var mainImage: NativeImage? = null
    val bundle = Bundle()

    var mNativeStaticViewHolder: NativeStaticViewHolder? = null
    var nativeClickHandler: NativeClickHandler? = NativeClickHandler(context)

    /**
     * The setter mirrors the value into the loader's mLoadAdBase, keeping the loader and this ad
     * in agreement.
     */
    var realPlacementId: String? = null
        set(value) {
            field = value
            abstractNativeAdLoader.mLoadAdBase.realPlacementId = value
        }

    var realClassName: String? = null
        set(value) {
            field = value
            abstractNativeAdLoader.mLoadAdBase.realClassName = value
        }

    val singletonType: Singleton.SingletonType
        get() = Singleton.SingletonType.NONE

    /**
     * The cast is a plain `as`, so a non-null mLoadAdBase of another type throws here; only a null
     * parameter skips the copy.
     */
    init {
        mBaseAdParameter = abstractNativeAdLoader.mLoadAdBase
        val nativeRequestParameter = mBaseAdParameter as NativeRequestParameter?
        if (nativeRequestParameter != null) {
            mExpireTime = nativeRequestParameter.mEexpireTime
            mTimestamp = nativeRequestParameter.mTimestamp
            weight = nativeRequestParameter.mWeight
            shouldPrepareBanner = nativeRequestParameter.shouldPrepareBanner
            shouldPrepareIcon = nativeRequestParameter.shouldPrepareIcon
            sampleClassName = nativeRequestParameter.sampleClassName
            sourceTag = nativeRequestParameter.sourceTag
            SessionId = nativeRequestParameter.mSessionId
        }
    }

    /**
     * The order matters: old listeners are cleared and views reordered before onPrepare, so
     * subclasses bind to the final layout.
     */
    override fun prepare(nativeStaticViewHolder: NativeStaticViewHolder, views: List<View>?) {
        mNativeStaticViewHolder = nativeStaticViewHolder
        if (nativeClickHandler != null)
            nativeClickHandler?.clearOnClickListener(nativeStaticViewHolder.getMainView())
        reorderTaggedViews(nativeStaticViewHolder)
        onPrepare(nativeStaticViewHolder, views)
        onSupplementImpressionTracker(nativeStaticViewHolder, views)

    }

    protected abstract fun onPrepare(nativeStaticViewHolder: NativeStaticViewHolder, views: List<View>?)


    /**
     * A clock earlier than mTimestamp also counts as expired; with mTimestamp 1000 and mExpireTime
     * 500, now 1400 is valid, while now 1600 (600 > 500) or now 900 is expired.
     */
    override fun isExpired(): Boolean {
        val now = System.currentTimeMillis()
        return now < mTimestamp || now - mTimestamp > mExpireTime
    }

    /**
     * Falls back to "UNKNOWN" when either the parameter or its mUnitId is null; the two getters
     * below follow the same rule.
     */
    val unitId: String
        get() {
            val nativeRequestParameter = mBaseAdParameter as NativeRequestParameter?
            return if (nativeRequestParameter == null) "UNKNOWN" else nativeRequestParameter.mUnitId ?: "UNKNOWN"
        }

    val adPositionId: String
        get() {
            val nativeRequestParameter = mBaseAdParameter as NativeRequestParameter?
            return if (nativeRequestParameter == null) "UNKNOWN" else nativeRequestParameter.mAdPositionId ?: "UNKNOWN"
        }

    val offerClass: String
        get() {
            val nativeRequestParameter = mBaseAdParameter as NativeRequestParameter?
            return if (nativeRequestParameter == null) "UNKNOWN" else nativeRequestParameter.mClassName ?: "UNKNOWN"
        }

    /**
     * Only the first call records; every call still forwards to the base class notification.
     */
    override fun notifyAdClicked() {
        if (!isRecordedClicked) {
            isRecordedClicked = true
            recordClick()
        }
        super.notifyAdClicked()
    }

    /**
     * Sets the flag without reporting, so a later notifyAdClicked will not report this click
     * either.
     */
    fun notifyAdClickedForNoRecord() {
        if (!isRecordedClicked) {
            isRecordedClicked = true
        }
        super.notifyAdClicked()
    }

    override fun notifyAdImpressed() {
        if (!isRecordedImpression) {
            isRecordedImpression = true
            recordImpression()
        }
        super.notifyAdImpressed()
    }

    fun openRecordClick() {
        if (!this.clickOpened) {
            this.clickOpened = true
            recordClick()
        }
    }

    override fun clear(view: View?) {
        if (nativeClickHandler != null) nativeClickHandler?.clearOnClickListener(view)
        mNativeStaticViewHolder = null
        onClear(view)
    }

    /**
     * clear(null) asks the click handler to clear a null view; releaseTracking runs last, after
     * the loader is destroyed.
     */
    override fun destroy() {
        isDestroyed = true
        clear(null)
        onDestroy()
        abstractNativeAdLoader.destroy()
        releaseTracking()
    }

    protected abstract fun onDestroy()

    /**
     * Fires the impression URL trackers first, then reports an ImpressionEvent typed as a 300x250
     * banner or a native ad according to isBanner.
     */
    private fun recordImpression() {

        if (logEnabled) Log.d("AnalyzeLog ", "recordImp")
        trackImpression()

        val event = ImpressionEvent(mBaseAdParameter.trackKey)

        TrackingReporter.report(context, event.setAd(this).setAdType(if (isBanner) StarkAdType.TYPE_BANNER_300X250 else StarkAdType.TYPE_NATIVE))
    }

    private fun recordClick() {
        if (logEnabled) Log.d("AnalyzeLog ", "recordClick")
        trackClick()
        val event = ClickEvent(mBaseAdParameter.trackKey)
        TrackingReporter.report(context, event.setAd(this).setClickInfo(this).setAdType(if (isBanner) StarkAdType.TYPE_BANNER_300X250 else StarkAdType.TYPE_NATIVE))
    }

    /**
     * Frees whatever NativeAdTracker holds under this ad's trackKey.
     */
    private fun releaseTracking() {
        NativeAdTracker.release(mBaseAdParameter.trackKey)
    }



    /**
     * Calls isExpired and the fallback getters, so the text shows "UNKNOWN" for missing request
     * fields.
     */
    override fun toString(): String {
        var description = (abstractNativeAdLoader.mLoadAdBase.toString()
                + super.toString()
                + "\n  method ------")
        description += "\n isRecordedImpression = $isRecordedImpression"
        description += "\n isRecordedClicked = $isRecordedClicked"
        description += "\n isDestroyed = $isDestroyed"
        description += "\n isExpired = " + isExpired()
        description += "\n PlacementId = $placementId"
        description += "\n getWeight = $weight"
        description += "\n getUnitId = $unitId"
        description += "\n getAdPositionId = $adPositionId"
        description += "\n getOfferClass = $offerClass"
        return description
    }


    open fun onClear(view: View?) {

    }

    override fun handleClick(view: View?) {
    }

    abstract fun setContentNative(networkNativeAd: T?)

    private fun trackImpression() {
        if (logEnabled) Log.d("AnalyzeLog ", "trackingImpression")
        if (logEnabled) {
            Log.d("AnalyzeLog ", "mBaseAdParameter.impressionTacking = "
                    + mBaseAdParameter.impressionTacking)
        }
        // The cast to ArrayList throws if impressionTacking holds another list type; a null or
        // empty list fires nothing.
        val impressionTrackers = mBaseAdParameter.impressionTacking as ArrayList<String>?
        if (impressionTrackers != null && !impressionTrackers.isEmpty()) {
            UrlTracker.track(impressionTrackers,
                    context, null, UrlTracker.getImpressionType())
        }
    }

    private fun trackClick() {
        if (logEnabled) Log.d("AnalyzeLog ", "trackingClick")
        val clickTrackers = mBaseAdParameter.clickTracking as ArrayList<String>?
        if (clickTrackers != null && !clickTrackers.isEmpty()) {
            UrlTracker.track(clickTrackers,
                    context, null, UrlTracker.getClickType())
        }
    }

    open fun onSupplementImpressionTracker(staticNativeViewHolder: NativeStaticViewHolder,
                                           views: List<View>?) {
    }

    /**
     * Tags are compared with equals, so only String tags match; if the inner view is missing, the
     * placeholder stays removed and is not restored. Any exception is swallowed.
     */
    private fun reorderTaggedViews(holder: NativeStaticViewHolder) {
        try {
            val root = holder.getMainView()
            if (root !is ViewGroup) return
            // 抓到占位
            val placeholder = root.findViewWithTag<View>("8002") ?: return
            val index = root.indexOfChild(placeholder)
            // 从父容器中移除占位
            root.removeView(placeholder)
            // 改 tag
            placeholder.tag = -1
            // 在这个“占位容器”里找真正要展示的视图
            val real = placeholder.findViewWithTag<View>("9002") ?: return
            // 从占位里移除真正视图，然后放到占位原来的位置
            (placeholder as ViewGroup).removeView(real)
            // Reusing the placeholder's former index keeps the swapped-in view in the same sibling
            // position.
            root.addView(real, index)
        } catch (e: Exception) {
            // 容错：不影响正常流程
        }
    }

    /**
     * An ad is usable only while it is within its time window and destroy has not run.
     */
    override fun isValidAd(): Boolean {
        return !isExpired() && !isDestroyed

    }

    /**
     * Every setter writes straight into the wrapped ad and returns the builder for chaining.
     */
    class NativeContentBuilder(var baseStaticNativeAd: BaseStaticNativeAd<*>) {
        companion object {

            fun Builder(baseStaticNativeAd: BaseStaticNativeAd<*>): NativeContentBuilder {
                return NativeContentBuilder(baseStaticNativeAd)
            }

        }

        private val logTag = "Stark.NativeContentBuilder"
        /**
         * Set by setNative, setBanner or setDelay; build throws while it is false.
         */
        private var typeAssigned = false

        fun setMainImageUrl(mainImageUrl: String?): NativeContentBuilder {
            baseStaticNativeAd.mainImageUrl = mainImageUrl
            baseStaticNativeAd.mainImage = NativeImage(mainImageUrl)
            return this
        }

        fun setIconImageUrl(iconImageUrl: String?): NativeContentBuilder {
            baseStaticNativeAd.iconImageUrl = iconImageUrl
            baseStaticNativeAd.iconImage = NativeImage(iconImageUrl)
            return this
        }

        fun setCallToAction(callToAction: String?): NativeContentBuilder {
            baseStaticNativeAd.callToAction = callToAction
            return this
        }

        fun setTitle(title: String?): NativeContentBuilder {
            baseStaticNativeAd.title = title
            return this
        }

        fun setText(text: String?): NativeContentBuilder {
            baseStaticNativeAd.text = text
            return this
        }

        fun setStarRating(starRating: Double?): NativeContentBuilder {
            baseStaticNativeAd.starRating = starRating
            return this
        }


        fun setNative(isNative: Boolean): NativeContentBuilder {
            baseStaticNativeAd.isNative = isNative
            typeAssigned = true
            return this
        }

        fun setInstallOffer(isInstall: Boolean): NativeContentBuilder {
            baseStaticNativeAd.isInstallOffer = isInstall
            return this
        }

        fun setAdId(adId: String): NativeContentBuilder {
            baseStaticNativeAd.mAdId = adId
            return this
        }


        fun setBanner(isBanner: Boolean): NativeContentBuilder {
            baseStaticNativeAd.isBanner = isBanner
            typeAssigned = true
            return this
        }


        fun setDelay(): NativeContentBuilder {
            typeAssigned = true
            return this
        }

        /**
         * isCheckBuild and offerResourceId are set before the type check, so they remain even when
         * build throws.
         */
        fun build() {
            baseStaticNativeAd.isCheckBuild = true
            updateOfferResourceId()
            if (!typeAssigned) {
                throw Exception("\nAd type assignment is incomplete")
            }
            if (baseStaticNativeAd.isNative) {
            }
        }


        /**
         * Null fields count as empty strings; title "Go" and callToAction "Play" with the rest
         * null hash the string "GoPlay".
         */
        private fun updateOfferResourceId() {
            val offerResourceId = StringBuffer()
            offerResourceId.append(baseStaticNativeAd.title ?: "")
            offerResourceId.append(baseStaticNativeAd.text ?: "")
            offerResourceId.append(baseStaticNativeAd.iconImageUrl ?: "")
            offerResourceId.append(baseStaticNativeAd.mainImageUrl ?: "")
            offerResourceId.append(baseStaticNativeAd.callToAction ?: "")
            baseStaticNativeAd.offerResourceId = Utils.getMd5(offerResourceId.toString())
        }

    }
}
