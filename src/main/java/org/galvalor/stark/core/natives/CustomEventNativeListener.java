/*
 * Callback for one native load: the loaded ad, or the failure's error code.
 */
package org.galvalor.stark.core.natives;

import org.galvalor.stark.core.AdErrorCode;

public interface CustomEventNativeListener {
    void onAdLoaded(BaseStaticNativeAd ad);

    void onAdFailed(AdErrorCode errorCode);
}
