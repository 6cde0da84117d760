/*
 * Reads one content entry with optString, so each missing key gives an empty string rather than
 * null; the JSON key for callToAction is "cta".
 */
package org.galvalor.stark.core.offer.model;

import org.json.JSONObject;

/**
 * One text and image set of an offer, from an entry of the offer's "contents" list.
 */
public class OfferContent {
    private String title;
    private String text;
    private String callToAction;
    private String iconUrl;
    private String mainImageUrl;

    /**
     * Cannot throw, since every field is optional; a malformed entry yields an all-empty content.
     * OfferAd.fromJson calls it once per entry.
     */
    static OfferContent fromJson(JSONObject json) {
        OfferContent content = new OfferContent();
        content.title = json.optString("title");
        content.text = json.optString("text");
        content.callToAction = json.optString("cta");
        content.iconUrl = json.optString("icon_url");
        content.mainImageUrl = json.optString("main_image_url");
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }
}
