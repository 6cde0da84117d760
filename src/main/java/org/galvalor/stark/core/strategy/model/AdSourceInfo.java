/*
 * Holds one ad source from a strategy group's JSON. It keeps the raw object as a string for the
 * adapter, along with the adapter class name, the placement id, the weight, the source's place in
 * the strategy and its three lists of tracking urls. AdStrategy.parse builds each instance, and
 * the getters return the values unchanged.
 */
package org.galvalor.stark.core.strategy.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * One source of a strategy group. Its class data is the source's JSON, where the adapter reads
 * "ad_pid".
 */
public class AdSourceInfo {
    private String classData;
    private String className;
    private String placementId;
    private int weight;
    /**
     * 1-based number of the JSON group the source came from.
     */
    private int echelonLevel;
    /**
     * Position in the group's JSON array counted before unregistered sources are dropped and
     * before sorting, so values can have gaps and need not match the sorted order.
     */
    private int indexInEchelon;
    private ArrayList<String> impressionTracking;
    private ArrayList<String> clickTracking;
    private ArrayList<String> noFillTracking;

    /**
     * className is the adapter class the source's "tag" is registered under.
     */
    public AdSourceInfo(JSONObject source, String className, int echelonLevel, int indexInEchelon) {
        this.classData = source.toString();
        this.className = className;
        // A missing "ad_pid" gives an empty string and a missing "weight" gives 0, which sorts
        // below any positive weight.
        this.placementId = source.optString("ad_pid");
        this.weight = source.optInt("weight");
        this.echelonLevel = echelonLevel;
        this.indexInEchelon = indexInEchelon;
        this.impressionTracking = toList(source.optJSONArray("impression_tracking"));
        this.clickTracking = toList(source.optJSONArray("click_tracking"));
        this.noFillTracking = toList(source.optJSONArray("no_fill_tracking"));
    }

    /**
     * A missing or non-array key gives an empty list, never null; entries that are not strings are
     * converted by optString.
     */
    private static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public String getClassData() {
        return classData;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Same value as getClassName; it is the name AdCacheTypeUtils compares when looking for a
     * source that is already held.
     */
    public String getSampleClassName() {
        return className;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getWeight() {
        return weight;
    }

    public StarkAdType getAdType() {
        return StarkAdType.TYPE_UNKNOW;
    }

    public int getEchelonLevel() {
        return echelonLevel;
    }

    public int getIndexInEchelon() {
        return indexInEchelon;
    }

    public ArrayList<String> getImpressionTracking() {
        return impressionTracking;
    }

    public ArrayList<String> getClickTracking() {
        return clickTracking;
    }

    public ArrayList<String> getNoFillTracking() {
        return noFillTracking;
    }
}
