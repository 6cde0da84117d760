// Stand-in for Google AdMob, not the real SDK: a native ad keeps its assets in an inner
// JSONObject, which AdmobAnalyzeImpl finds by reflection ("headline", "advertiser", "app_id").
package com.google.android.gms.ads.formats;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public abstract class NativeAd {
    private final JSONObject mAssets;

    NativeAd(String headline, String key, String value) {
        Map<String, String> assets = new HashMap<>();
        assets.put("headline", headline);
        assets.put(key, value);
        mAssets = new JSONObject(assets);
    }
}
