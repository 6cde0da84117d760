// Stand-in for Google AdMob, not the real SDK: only names the network whose extras (e.g. "npa")
// an AdRequest carries.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
