/*
 * Callback for one reward load: the loaded ad, or the failure's error code.
 */
package org.galvalor.stark.core.reward;

import org.galvalor.stark.core.AdErrorCode;

public interface CustomEventRewardListener {
    void onAdLoaded(BaseStaticRewardAd ad);

    void onAdFailed(AdErrorCode errorCode);
}
