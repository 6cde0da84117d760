package org.galvalor.stark.admob.adapter;

/**
 * The AdMob rewarded ad being shown. The SDK's rewarded-video instance is shared, so its callbacks
 * reach whichever ad showed last.
 */
class AdmobStatic {
    static AdmobRewardAd.AdmobStaticRewardAd admobReward;
}
