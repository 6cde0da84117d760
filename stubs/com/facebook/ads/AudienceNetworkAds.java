// Stand-in for Facebook Audience Network, not the real SDK: the stand-in ads need no set-up, so
// initialize has nothing to do.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
