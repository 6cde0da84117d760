package org.galvalor.stark.athena;

import android.os.Bundle;

import java.util.List;

import org.galvalor.stark.core.bodensee.AnalyzeData;
import org.galvalor.stark.core.bodensee.BaseAnalyze;
import org.galvalor.stark.core.offer.model.OfferAd;
import org.galvalor.stark.core.offer.model.OfferContent;

/**
 * Reads headline, package and creative type of an Athena offer. An offer names no advertiser, so
 * its package stands in, as AdMob's analyzer does for install ads.
 */
public class AthenaAnalyze extends BaseAnalyze {

    @Override
    public AnalyzeData analyzeAd(Bundle bundle, Object sourceObject) {
        OfferAd offer = (OfferAd) sourceObject;
        if (offer == null) {
            return null;
        }
        AnalyzeData data = new AnalyzeData();
        List<OfferContent> contents = offer.getContents();
        data.headline = contents.isEmpty() ? "" : contents.get(0).getTitle();
        data.pkg = offer.getPackageName();
        data.advertiser = offer.getPackageName();
        data.type = offer.getCreativeType();
        return data;
    }
}
