/*
 * Callback an interstitial adapter uses to report one loaded ad or a failure code.
 */
package org.galvalor.stark.core.interstitial;

import org.galvalor.stark.core.AdErrorCode;

public interface CustomEventInterstitialListener {
    void onAdLoaded(BaseStaticInterstitialAd ad);

    void onAdFailed(AdErrorCode errorCode);
}
