/*
 * Parses strategy JSON, from the server or a registered default, into ordered groups of
 * AdSourceInfo. parse reads the ids, then walks "groups" as an array of arrays. It keeps a source
 * only when StarkClassNameManager knows an adapter for its tag, sorts each group and drops empty
 * ones. isValid then tells StrategyManager whether any source survived, and errorInfo is filled in
 * afterwards by StrategyManager, not by parse.
 */
package org.galvalor.stark.core.strategy.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.openapi.StarkClassNameManager;

/**
 * A strategy: groups loaded in sequence, the sources of each group in parallel, each group sorted
 * from the highest weight down. A source whose tag no adapter is registered under is left out.
 */
public class AdStrategy {
    private String sessionId;
    private String strategyId;
    private String polarisStrategyId;
    private final List<List<AdSourceInfo>> adGroups = new ArrayList<>();

    /**
     * Set when the strategy server failed and this strategy is the default one.
     */
    public ErrorInfo errorInfo;

    public static AdStrategy parse(Context context, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        AdStrategy strategy = new AdStrategy();
        strategy.sessionId = object.optString("session_id");
        // A strategy without "session_id", such as a default one, gets a fresh random id, so every
        // strategy has a session id to report.
        if (TextUtils.isEmpty(strategy.sessionId)) {
            strategy.sessionId = UUID.randomUUID().toString();
        }
        strategy.strategyId = object.optString("strategy_id");
        strategy.polarisStrategyId = object.optString("polaris_strategy_id");
        JSONArray groups = object.optJSONArray("groups");
        // A missing "groups" key yields a strategy with no groups; a group entry that is not an
        // array, or a source that is not an object, throws JSONException.
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONArray sources = groups.getJSONArray(i);
            List<AdSourceInfo> group = new ArrayList<>();
            for (int j = 0; j < sources.length(); j++) {
                JSONObject source = sources.getJSONObject(j);
                String className = StarkClassNameManager.getClassNameBySourceTag(context, source.optString("tag"));
                if (className != null) {
                    // i + 1 makes the group number 1-based; j is the source's raw position within
                    // its JSON group.
                    group.add(new AdSourceInfo(source, className, i + 1, j));
                }
            }
            // Descending weight; Collections.sort is stable, so equal weights keep their JSON
            // order. Example: weights 10, 30, 20 become 30, 20, 10.
            Collections.sort(group, new Comparator<AdSourceInfo>() {
                @Override
                public int compare(AdSourceInfo a, AdSourceInfo b) {
                    return b.getWeight() - a.getWeight();
                }
            });
            // Because empty groups are dropped, list index and echelon level can differ: if the
            // first JSON group has no registered tag, adGroups.get(0) holds sources with echelon
            // level 2.
            if (!group.isEmpty()) {
                strategy.adGroups.add(group);
            }
        }
        return strategy;
    }

    /**
     * True when at least one source in any group has a registered adapter.
     */
    public boolean isValid() {
        return !adGroups.isEmpty();
    }

    public List<List<AdSourceInfo>> getAdGroups() {
        return adGroups;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public String getPolarisStrategyId() {
        return polarisStrategyId;
    }

    public static class ErrorInfo {
        private final AdErrorCode errorCode;

        public ErrorInfo(AdErrorCode errorCode) {
            this.errorCode = errorCode;
        }

        public AdErrorCode getErrorCode() {
            return errorCode;
        }
    }
}
