/*
 * Keeps shared display and click state for interstitial ads and forwards ad events to an optional
 * listener. Each notify method runs its record hook only on the first call, then calls the
 * listener on every call. Repeated clicks or impressions therefore reach the listener each time
 * but are tracked once. Subclasses supply load state, showing and teardown.
 */
package org.galvalor.stark.core.interstitial;

import org.galvalor.stark.core.BaseAd;
import org.galvalor.stark.openapi.InterstitialEventListener;

public abstract class BaseInterstitialAd<EventListener extends InterstitialEventListener, Parameter> extends BaseAd {
    protected EventListener mEventListener;
    private boolean displayed;
    private boolean clicked;

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public abstract boolean isAdLoaded();

    public boolean isDisplayed() {
        return displayed;
    }

    public abstract boolean isDestroyed();

    public boolean isClicked() {
        return clicked;
    }

    public abstract void show();

    public void notifyAdClicked() {

        if (!clicked) {
            clicked = true;
            recordClick();
        }
        if (mEventListener != null) {
            mEventListener.onAdClicked();
        }
    }

    public void notifyAdDisplayed() {
        if (!displayed) {
            displayed = true;
            recordImp();
        }
        if (mEventListener != null) {
            mEventListener.onAdImpressed();
        }
    }

    public abstract void recordClick();

    public abstract void recordImp();

    /**
     * Dismissal has no once-only flag, so every call reaches the listener.
     */
    public void notifyAdDismissed() {
        if (mEventListener != null) {
            mEventListener.onAdClosed();
        }
    }

    public abstract void destroy();

}
