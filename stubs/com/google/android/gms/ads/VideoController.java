// Stand-in for Google AdMob, not the real SDK: a native ad's video controller, which
// AdmobAnalyzeImpl skips when it searches an ad's fields.
package com.google.android.gms.ads;

public class VideoController {
}
