/*
 * Holds the display fields and flags shared by every native ad, and leaves view binding, clearing
 * and destruction to subclasses. Impressions and clicks are forwarded to an optional
 * NativeEventListener. AbstractNativeAdLoader reads isNative, isBanner and offerResourceId to
 * decide whether to store the ad and how to report it, and toString builds a multi-line dump of
 * the fields for logging.
 */
package org.galvalor.stark.core.natives

import android.view.View
import org.galvalor.stark.core.BaseAd
import org.galvalor.stark.openapi.NativeEventListener

/**
 * 撑起广告的四要素
 *
 */

abstract class BaseNativeAd : BaseAd<NativeRequestParameter>() {

    var mainImageUrl: String? = null
    var iconImageUrl: String? = null
    var callToAction: String? = null
    var title: String? = null
    var text: String? = null
    var starRating: Double? = null
    var clickTrackingUrl: String? = null
    var impressionTrackingUrl: String? = null

    /**
     * 是否是Banner样式广告
     */
    var isBanner: Boolean = false

    /**
     * 是否原生广告样式
     */
    var isNative: Boolean = false

    /**
     * 是否是InstallOffer
     */
    var isInstallOffer: Boolean = false

    /**
     * 广告的真实样式
     */
    var realNativeType: String? = null

    /**
     * 广告准备调用，绑定view等
     *
     * @param nativeStaticViewHolder native view holder
     * @param views                  可点击的view
     */
    abstract fun prepare(nativeStaticViewHolder: NativeStaticViewHolder, views: List<View>?)

    abstract fun clear(view: View?)

    abstract fun destroy()

    /**
     * When this is null, notifyAdImpressed and notifyAdClicked do nothing.
     */
    var nativeEventListener: NativeEventListener? = null

    //For persisting
    var offerResourceId: String? = null

    /**
     * Subclasses can override this to add their own impression handling around the listener call.
     */
    open fun notifyAdImpressed() {
        nativeEventListener?.onAdImpressed()
    }

    open fun notifyAdClicked() {
        nativeEventListener?.onAdClicked()
    }

    /**
     * The dump leaves out starRating and isInstallOffer.
     */
    override fun toString(): String {
        var description = "\n ClickTrackingUrl = $clickTrackingUrl"
        description += "\n ImpressionTrackingUrl = $impressionTrackingUrl"
        description += "\n MainImageUrl = $mainImageUrl"
        description += "\n IconImageUrl = $iconImageUrl"
        description += "\n CallToAction = $callToAction"
        description += "\n Title = $title"
        description += "\n Text = $text"
        description += "\n OfferResourceId = $offerResourceId"
        description += "\n isBanner = $isBanner"
        description += "\n isNative = $isNative"
        description += "\n RealNativeType = $realNativeType"
        return description
    }
}
