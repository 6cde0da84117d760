package org.galvalor.stark.athena.request;

import android.content.Context;

import com.tools.athene.AdRequest;
import com.tools.athene.ClickHelper;

import java.util.List;

import org.galvalor.stark.athena.adapter.AthenaNative;
import org.galvalor.stark.core.offer.model.OfferAd;

public class RequestBuilder {

    /**
     * Builds an AdRequest from the offer behind the given native ad.
     */
    public static AdRequest buildRequest(Context context, AthenaNative.AthenaStaticNativeAd customNativeAd) {
        OfferAd athenaAd = customNativeAd.recordImpression2();
        AdRequest xadRequest = new AdRequest();
        String id = athenaAd.getId();
        String creative = athenaAd.getCreativeType();
        String creativeId = athenaAd.getCreativeId();
        String landingPage = athenaAd.getLandingPage();
        String bannerUrl = athenaAd.getBannerUrl();
        String desc = athenaAd.getPackageType();
        athenaAd.getPackageName();
        String iconUrl = athenaAd.getIconUrl();
        List<String> clicks = athenaAd.getClickTrackers();
        List<String> imps = athenaAd.getImpressionTrackers();
        String[] clickTracks = new String[clicks.size()];
        String[] impTracks = imps.toArray(new String[imps.size()]);
        if (clicks != null && clicks.size() > 0) {
            clickTracks = clicks.toArray(clickTracks);
        }
        int creativeInt = 0;
        // A null or non-numeric creative type leaves 0, so "4" gives 4 and "abc" gives 0. The
        // package type below follows the same rule.
        try {
            creativeInt = Integer.valueOf(creative);
        } catch (NumberFormatException e) {
        }
        xadRequest.setSessionId(customNativeAd.SessionId);
        // The ad id is the value returned by recordClick, which the native ad fills from the
        // offer's creative id.
        xadRequest.setAdId(customNativeAd.recordClick());
        xadRequest.setId(id);
        xadRequest.setCreativeId(creativeId);
        xadRequest.setLandingPage(landingPage);
        xadRequest.setBannerUrl(bannerUrl);
        xadRequest.setCreativeType(creativeInt);

        xadRequest.setExpireTime(45000L);
        xadRequest.setImpressionTrackers(impTracks);
        int packageInt = 0;
        try {
            packageInt = Integer.parseInt(desc);
        } catch (NumberFormatException e) {
        }
        xadRequest.setPackageType(packageInt);
        xadRequest.setClickTrackers(clickTracks);
        xadRequest.setIconUrl(iconUrl);


        // prepare is called only after every field above has been set.
        ClickHelper.prepare(context, xadRequest);
        return xadRequest;
    }
}
