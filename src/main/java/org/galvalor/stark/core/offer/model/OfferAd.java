/*
 * Parses one offer object from the server's JSON. Missing string fields become empty strings, and
 * missing tracker or contents arrays become empty lists. A missing expire_ms throws JSONException,
 * which fails the whole OfferResult parse. isExpired compares the wall clock with the deadline
 * fixed at parse time.
 */
package org.galvalor.stark.core.offer.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One Athena offer from the offer server. "expire_ms" is its lifetime from when it was received.
 */
public class OfferAd {
    private String id;
    private String creativeId;
    private String creativeType;
    private String landingPage;
    private String bannerUrl;
    private String iconUrl;
    private String packageName;
    private String packageType;
    /**
     * Absolute wall-clock deadline in ms, not a duration.
     */
    private long expireAt;
    private List<String> impressionTrackers;
    private List<String> clickTrackers;
    private List<String> noFillTrackers;
    private List<OfferContent> contents = new ArrayList<>();

    static OfferAd fromJson(JSONObject json) throws JSONException {
        OfferAd ad = new OfferAd();
        ad.id = json.optString("id");
        ad.creativeId = json.optString("creative_id");
        ad.creativeType = json.optString("creative_type");
        ad.landingPage = json.optString("landing_page");
        ad.bannerUrl = json.optString("banner_url");
        ad.iconUrl = json.optString("icon_url");
        ad.packageName = json.optString("package_name");
        ad.packageType = json.optString("package_type");
        // Example: parsed at 1,000,000 ms with expire_ms 60000 gives expireAt 1,060,000, and
        // isExpired turns true at 1,060,001 since the test is strictly greater. Changing the
        // device clock shifts when that happens.
        ad.expireAt = System.currentTimeMillis() + json.getLong("expire_ms");
        ad.impressionTrackers = strings(json.optJSONArray("impression_trackers"));
        ad.clickTrackers = strings(json.optJSONArray("click_trackers"));
        ad.noFillTrackers = strings(json.optJSONArray("no_fill_trackers"));
        JSONArray contents = json.optJSONArray("contents");
        // The null check sits in the loop test, so an absent contents array adds nothing; each
        // entry must be an object or getJSONObject throws.
        for (int i = 0; contents != null && i < contents.length(); i++) {
            ad.contents.add(OfferContent.fromJson(contents.getJSONObject(i)));
        }
        return ad;
    }

    /**
     * A null array yields an empty list, so for an ad built by fromJson the tracker getters never
     * return null.
     */
    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getCreativeType() {
        return creativeType;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageType() {
        return packageType;
    }

    public List<String> getImpressionTrackers() {
        return impressionTrackers;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    public List<String> getNoFillTrackers() {
        return noFillTrackers;
    }

    public List<OfferContent> getContents() {
        return contents;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expireAt;
    }
}
