package org.galvalor.stark.game.utils;

import android.text.TextUtils;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;

public class AdStrategyUtils {

    /**
     * The info of an ad whose SDK allows one ad at a time (a singleton type), so the next request
     * does not load that source while this ad is on screen; null for any other ad.
     */
    public static SingleAdsInfo filterSingleAd(GameBaseWrapperAd wrapperAd) {
        if (wrapperAd == null || wrapperAd.getSingletonType() == Singleton.SingletonType.NONE) {
            return null;
        }
        return new SingleAdsInfo(wrapperAd.getSampleClassName(), wrapperAd.getPlacementId());
    }

    /**
     * Strategy with every source that also stands in other (same tag and ad_pid) taken out, and the
     * groups left empty dropped. Either text not being a strategy leaves strategy as it is.
     */
    public static String collisionForAdStrategy(String strategy, String other) {
        if (TextUtils.isEmpty(strategy) || TextUtils.isEmpty(other)) {
            return strategy;
        }
        try {
            HashSet<String> otherSources = new HashSet<String>();
            JSONArray otherGroups = new JSONObject(other).getJSONArray("groups");
            for (int i = 0; i < otherGroups.length(); i++) {
                JSONArray group = otherGroups.getJSONArray(i);
                for (int j = 0; j < group.length(); j++) {
                    otherSources.add(sourceKey(group.getJSONObject(j)));
                }
            }

            JSONObject result = new JSONObject(strategy);
            JSONArray groups = result.getJSONArray("groups");
            JSONArray keptGroups = new JSONArray();
            for (int i = 0; i < groups.length(); i++) {
                JSONArray group = groups.getJSONArray(i);
                JSONArray keptGroup = new JSONArray();
                for (int j = 0; j < group.length(); j++) {
                    JSONObject source = group.getJSONObject(j);
                    if (!otherSources.contains(sourceKey(source))) {
                        keptGroup.put(source);
                    }
                }
                if (keptGroup.length() > 0) {
                    keptGroups.put(keptGroup);
                }
            }
            result.put("groups", keptGroups);
            return result.toString();
        } catch (JSONException e) {
            return strategy;
        }
    }

    private static String sourceKey(JSONObject source) {
        return source.optString("tag") + ":" + source.optString("ad_pid");
    }
}
