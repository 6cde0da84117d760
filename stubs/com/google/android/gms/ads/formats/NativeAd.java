// Stand-in for Google AdMob, not the real SDK: the native ad type AdmobAnalyzeImpl tells apart.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
