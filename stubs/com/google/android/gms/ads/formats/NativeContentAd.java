// Stand-in for Google AdMob, not the real SDK: a content ad, its assets made from the placement id.
// It declares no fields of its own, so AdmobAnalyzeImpl looks at NativeAd's.
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(String placementId) {
        super("Title " + placementId, "advertiser", "Advertiser " + placementId);
    }
}
