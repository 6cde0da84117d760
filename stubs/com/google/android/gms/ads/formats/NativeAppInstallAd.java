// Stand-in for Google AdMob, not the real SDK: the app-install native ad type.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
}
