package org.galvalor.stark.game.ads.banner;

import org.galvalor.stark.game.ads.nativead.NativeAdCache;
import org.galvalor.stark.openapi.NativeAd;

/**
 * Loaded banner ads (native ads shown as a banner), kept apart from the native ones by the same
 * rules.
 */
public class BannerAdCache extends NativeAdCache {

    private static volatile BannerAdCache INSTANCE;

    public static BannerAdCache getInstance() {
        if (INSTANCE == null) {
            synchronized (BannerAdCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BannerAdCache();
                }
            }
        }
        return INSTANCE;
    }

    public void enqueueBanneredAd(NativeAd nativeAd) {
        enqueueNativedAd(nativeAd);
    }

    public NativeAd dequeueBannerAd() {
        return dequeueNativeAd();
    }
}
