/*
 * Turns the offer behind an AthenaStaticNativeAd into an AdRequest for click handling. It copies
 * the offer's ids, landing page, banner and icon URLs and tracker lists, and converts the creative
 * and package types from strings to ints. It takes the session and ad ids from the native ad and
 * passes the request through ClickHelper.prepare before returning it.
 */
package org.galvalor.stark.athena.request;

import android.content.Context;

import com.tools.athene.AdRequest;
import com.tools.athene.ClickHelper;

import java.util.List;

import org.galvalor.stark.athena.adapter.AthenaNative;
import org.galvalor.stark.core.offer.model.OfferAd;

public class RequestBuilder {

    public static AdRequest buildRequest(Context context, AthenaNative.AthenaStaticNativeAd customNativeAd) {
        OfferAd athenaAd = customNativeAd.getOfferAd();
        AdRequest adRequest = new AdRequest();
        String id = athenaAd.getId();
        String creativeType = athenaAd.getCreativeType();
        String creativeId = athenaAd.getCreativeId();
        String landingPage = athenaAd.getLandingPage();
        String bannerUrl = athenaAd.getBannerUrl();
        String packageType = athenaAd.getPackageType();
        athenaAd.getPackageName();
        String iconUrl = athenaAd.getIconUrl();
        List<String> clicks = athenaAd.getClickTrackers();
        List<String> imps = athenaAd.getImpressionTrackers();
        String[] clickTracks = new String[clicks.size()];
        String[] impTracks = imps.toArray(new String[imps.size()]);
        if (clicks != null && clicks.size() > 0) {
            clickTracks = clicks.toArray(clickTracks);
        }
        // A non-numeric or null creative type becomes 0, so "4" gives 4 but "abc" gives 0, which
        // is not the deep-link value handleClickTracking checks for.
        int creativeInt = 0;
        try {
            creativeInt = Integer.valueOf(creativeType);
        } catch (NumberFormatException e) {
        }
        adRequest.setSessionId(customNativeAd.SessionId);
        // The ad id is the value returned by getCreativeId, which the native ad fills from the
        // offer's creative id.
        adRequest.setAdId(customNativeAd.getCreativeId());
        adRequest.setId(id);
        adRequest.setCreativeId(creativeId);
        adRequest.setLandingPage(landingPage);
        adRequest.setBannerUrl(bannerUrl);
        adRequest.setCreativeType(creativeInt);

        adRequest.setExpireTime(45000L);
        adRequest.setImpressionTrackers(impTracks);
        // The package type falls back to 0 in the same way.
        int packageInt = 0;
        try {
            packageInt = Integer.parseInt(packageType);
        } catch (NumberFormatException e) {
        }
        adRequest.setPackageType(packageInt);
        adRequest.setClickTrackers(clickTracks);
        adRequest.setIconUrl(iconUrl);


        // Runs on every built request, so each click's request has gone through ClickHelper before
        // the deep-link handling uses it.
        ClickHelper.prepare(context, adRequest);
        return adRequest;
    }
}
