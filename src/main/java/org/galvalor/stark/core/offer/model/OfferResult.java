/*
 * Either an error from failed, or offer groups from fromJson, each group a list of parsed OfferAd
 * objects.
 */
package org.galvalor.stark.core.offer.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.core.AdErrorCode;

/**
 * The offer server's answer: groups of offers, or the error that stopped the load.
 */
public class OfferResult {
    public Error error;
    private final List<List<OfferAd>> offerGroups = new ArrayList<>();

    public static OfferResult failed(AdErrorCode code) {
        OfferResult result = new OfferResult();
        result.error = new Error(code);
        return result;
    }

    public static OfferResult fromJson(JSONObject json) throws JSONException {
        OfferResult result = new OfferResult();
        // getJSONArray throws when groups is missing or not an array, and any offer that fails to
        // parse throws too, so one bad offer drops the whole answer.
        JSONArray groups = json.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray group = groups.getJSONArray(i);
            List<OfferAd> ads = new ArrayList<>();
            for (int j = 0; j < group.length(); j++) {
                ads.add(OfferAd.fromJson(group.getJSONObject(j)));
            }
            result.offerGroups.add(ads);
        }
        return result;
    }

    public List<List<OfferAd>> getOfferGroups() {
        return offerGroups;
    }

    /**
     * Valid when no error was met and, if offers are needed, at least one group came back.
     */
    public boolean isValid(boolean needOffers) {
        // Examples: no error and no groups is valid with needOffers false and invalid with it
        // true; a group that is itself empty still counts.
        return error == null && (!needOffers || !offerGroups.isEmpty());
    }

    public static class Error {
        private final AdErrorCode errorCode;

        Error(AdErrorCode errorCode) {
            this.errorCode = errorCode;
        }

        public AdErrorCode getErrorCode() {
            return errorCode;
        }
    }
}
