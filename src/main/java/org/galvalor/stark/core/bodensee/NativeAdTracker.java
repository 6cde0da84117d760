package org.galvalor.stark.core.bodensee;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;

/**
 * Runs the analyzer registered for a native ad's adapter on the network's ad object, reports what
 * it found and keeps it under the track key, so the ad's impression and click events carry it,
 * until release.
 */
public class NativeAdTracker {
    private static final Map<String, AnalyzeData> analyzed = new ConcurrentHashMap<>();

    public static void track(BaseStaticNativeAd<?> ad) {
        BaseAdParameter p = ad.mBaseAdParameter;
        String className = ad.sampleClassName != null ? ad.sampleClassName : p.mClassName;
        if (className == null) {
            return;
        }
        String name = className.substring(className.lastIndexOf('.') + 1);
        Class<? extends BaseAnalyze> analyzeClass = BaseAnalyze.canAnalyzeCache.get(name);
        if (analyzeClass == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("session_id_s", p.mSessionId);
        try {
            AnalyzeData data = analyzeClass.newInstance().analyzeAd(bundle, ad.getNetWorkNativeAd());
            if (data == null) {
                return;
            }
            analyzed.put(p.getTrackKey(), data);
            AdEventsTracker.logStarkDebugEvent(p.mSessionId, "analyze", name,
                    data.headline, data.advertiser, data.pkg, data.type);
        } catch (Exception e) {
            // an analyzer that fails leaves the ad unanalyzed
        }
    }

    /**
     * Adds the analysis kept for trackKey, if any, to an event's bundle.
     */
    public static void putAnalyzeData(Bundle bundle, String trackKey) {
        AnalyzeData data = analyzed.get(trackKey);
        if (data != null) {
            bundle.putString("headline", data.headline);
            bundle.putString("advertiser", data.advertiser);
            bundle.putString("pkg", data.pkg);
            bundle.putString("content_type", data.type);
        }
    }

    public static void release(String trackKey) {
        analyzed.remove(trackKey);
    }
}
