// Stand-in for Google AdMob, not the real SDK: the content native ad type.
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
}
