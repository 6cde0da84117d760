/*
 * Callback for one wrapper load: onAdLoaded hands over the loaded wrapper, onAdFailed gives the
 * error code instead.
 */
package org.galvalor.stark.core.wrapperads;

import org.galvalor.stark.core.AdErrorCode;

public interface CustomEventWrapperAdListener {
    void onAdLoaded(BaseStaticaAdsWrapper ads);

    void onAdFailed(AdErrorCode errorCode);
}
