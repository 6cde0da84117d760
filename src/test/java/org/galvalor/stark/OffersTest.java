package org.galvalor.stark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.athena.adapter.AthenaNative;
import org.galvalor.stark.config.GlobalConfig;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdListener;
import org.galvalor.stark.openapi.NativeAdLoader;
import org.galvalor.stark.openapi.NativeAdOptions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Athena offers (job 11) and offer collection (job 10): a native load served by the ad-server
 * stand-in's strategy and offers, its impression reported, and the ad checked and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    @Test
    public void athenaOfferLoadsReportsImpressionAndIsCollected() throws Exception {
        TestHost.start(null, "ath");
        TestHost.writeProp(GlobalConfig.REMOTE_CONFIG_NAME,
                "offer.c.url=" + TestHost.server.getOfferCollectUrl() + "\noffer.c.u.count=1\n");
        int offerRequests = TestHost.server.offerRequests.size();

        final List<NativeAd> loaded = new ArrayList<>();
        final List<AdErrorCode> failed = new ArrayList<>();
        NativeAdLoader loader = new NativeAdLoader.Builder(TestHost.app(), "unit-ath", "pos-ath")
                .withNativeOptions(new NativeAdOptions.Builder()
                        .setDefaultStrategy("{\"groups\":[[{\"tag\":\"ath\",\"ad_pid\":\"athena-1\",\"weight\":100}]]}")
                        .build()).build();
        loader.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                loaded.add(ad);
            }

            @Override
            public void onAdFail(AdErrorCode errorCode) {
                failed.add(errorCode);
            }
        });
        loader.load();
        TestHost.waitFor(() -> !loaded.isEmpty() || !failed.isEmpty());
        assertEquals(new ArrayList<AdErrorCode>(), failed);

        NativeAd ad = loaded.get(0);
        assertEquals("Example Game", ad.getTitle());
        assertEquals("Install", ad.getCallToAction());
        assertEquals(offerRequests + 1, TestHost.server.offerRequests.size());
        String request = TestHost.server.offerRequests.get(offerRequests);
        assertTrue(request, request.contains("\"position_id\":\"pos-ath\"") && request.contains("\"product_id\":\"42\""));

        // Offer collection: with an upload count of 1 the loaded ad is checked and uploaded at once.
        final String offerId = ad.getBaseStaticNativeAd().getOfferResourceId();
        TestHost.waitFor(() -> TestHost.server.uploadedIds.contains(offerId));
        assertTrue(TestHost.server.checkedIds.contains(offerId));

        int impressions = TestHost.server.impressions.size();
        ((AthenaNative.AthenaStaticNativeAd) ad.getBaseStaticNativeAd()).recordImpression(null);
        TestHost.waitFor(() -> TestHost.server.impressions.size() == impressions + 1);
        assertTrue(TestHost.server.impressions.get(impressions).contains("\"position_id\":\"pos-ath\""));
    }
}
