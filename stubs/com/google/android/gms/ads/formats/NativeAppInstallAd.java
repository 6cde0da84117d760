// Stand-in for Google AdMob, not the real SDK: an app-install ad, its assets made from the
// placement id. It declares no fields of its own, so AdmobAnalyzeImpl looks at NativeAd's.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
    public NativeAppInstallAd(String placementId) {
        super("Title " + placementId, "app_id", "com.advertiser." + placementId);
    }
}
