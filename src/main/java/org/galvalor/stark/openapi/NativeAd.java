/*
 * Host-facing native ad that forwards every call to the BaseStaticNativeAd it wraps; the Context
 * argument is not stored. prepare wraps the host's NativeViewBinder in a new
 * NativeStaticViewHolder before handing it on. getSourceTag reads the static ad's sourceTag field
 * directly instead of calling a getter.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.view.View;

import java.util.List;

import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;

/**
 * A loaded native ad as the host sees it. Everything is delegated to the network's static native
 * ad.
 */
public class NativeAd extends BaseWrapperAd {

    /**
     * Must not be null: every method dereferences it without a check, so a null one makes each
     * call throw NullPointerException.
     */
    private final BaseStaticNativeAd baseStaticNativeAd;

    public NativeAd(Context context, BaseStaticNativeAd baseStaticNativeAd) {
        this.baseStaticNativeAd = baseStaticNativeAd;
    }

    /**
     * Binds the ad to the host's views. Without a list of clickable views the network decides
     * which views take clicks.
     */
    public void prepare(NativeViewBinder viewBinder) {
        prepare(viewBinder, null);
    }

    public void prepare(NativeViewBinder viewBinder, List<View> views) {
        // A new view holder is built from the binder on each call, so calling prepare again binds
        // a fresh holder.
        baseStaticNativeAd.prepare(new NativeStaticViewHolder(viewBinder), views);
    }

    public void clear(View view) {
        // Undoes a prepare for the given view through the wrapped ad.
        baseStaticNativeAd.clear(view);
    }

    @Override
    public void destroy() {
        baseStaticNativeAd.destroy();
    }

    public void setNativeEventListener(NativeEventListener listener) {
        baseStaticNativeAd.setNativeEventListener(listener);
    }

    public String getTitle() {
        return baseStaticNativeAd.getTitle();
    }

    public String getText() {
        return baseStaticNativeAd.getText();
    }

    public String getCallToAction() {
        return baseStaticNativeAd.getCallToAction();
    }

    public String getIconImageUrl() {
        return baseStaticNativeAd.getIconImageUrl();
    }

    public String getMainImageUrl() {
        return baseStaticNativeAd.getMainImageUrl();
    }

    /**
     * Returns the wrapped ad's image object, whose drawable may still be null if it has not been
     * loaded.
     */
    public NativeImage getMainImage() {
        return baseStaticNativeAd.getMainImage();
    }

    public NativeImage getIconImage() {
        return baseStaticNativeAd.getIconImage();
    }

    public String getSourceTag() {
        return baseStaticNativeAd.sourceTag;
    }

    public String getPlacementId() {
        return baseStaticNativeAd.getPlacementId();
    }

    @Override
    public boolean isExpired() {
        return baseStaticNativeAd.isExpired();
    }

    /**
     * Exposes the wrapped ad itself, so callers can reach calls that this class does not forward.
     */
    public BaseStaticNativeAd getBaseStaticNativeAd() {
        return baseStaticNativeAd;
    }
}
