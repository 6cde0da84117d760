/*
 * Tests the Athena offer source (tag "ath") and the collection of kept offers against AdServerStub
 * under Robolectric. Each test first calls start, which starts the SDK through TestHost and then
 * rewrites the global prop file with the extra keys it is given. It then loads native ads through
 * NativeTest. The offers the server answers with come from TestHost.offersFile, which serve
 * rewrites. Results are checked through the server's recorded requests, the reported events and
 * the row count of the STK_O_E table.
 */
package org.galvalor.stark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import java.util.Arrays;

import org.galvalor.stark.config.GlobalConfig;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.R;
import org.galvalor.stark.core.db.DatabaseManager;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeViewBinder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Athena offers and offer collection against the ad-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    static final String DEEP_LINK_OFFER = "{\"groups\":[[{\"id\":\"o-4\",\"creative_id\":\"c-4\",\"creative_type\":\"4\","
            + "\"landing_page\":\"market://details?id=org.example.game\",\"expire_ms\":600000,"
            + "\"impression_trackers\":[\"@/track/o-imp\"],\"click_trackers\":[\"@/track/o-click?id=7\"],"
            + "\"contents\":[{\"title\":\"Deep Game\",\"text\":\"Play\",\"cta\":\"Get\"}]}]]}";

    /**
     * TestHost.start has already written the global prop, and writeProp replaces the whole file,
     * so offer.c.url and is.s.on=0 must be written again here before the test's own keys are
     * appended.
     */
    static void start(String globalProp) throws Exception {
        TestHost.start(null, "ath");
        TestHost.writeProp(GlobalConfig.REMOTE_CONFIG_NAME, "is.s.on=0\noffer.c.url="
                + TestHost.server.getOfferCollectUrl() + "\n" + globalProp);
    }

    /**
     * Counts the stored offers by reading o_id rows from STK_O_E; try-with-resources closes the
     * cursor before the finally block closes the database.
     */
    static int storedOffers() {
        try (Cursor cursor = DatabaseManager.getInstance(TestHost.app()).openReadableDatabase()
                .rawQuery("select o_id from STK_O_E", null)) {
            return cursor.getCount();
        } finally {
            DatabaseManager.getInstance(TestHost.app()).closeDatabase();
        }
    }

    @Test
    public void athenaOfferShowsReportsItsImpressionAndClicksThroughItsDeepLink() throws Exception {
        start("offer.c.e=0\n");
        TestHost.serve(TestHost.offersFile, DEEP_LINK_OFFER);
        // get(0) throws if the Athena load failed, so this line also checks that the offer loaded.
        NativeAd ad = NativeTest.load("pos-ath", NativeTest.strategy("ath", "athena-1", ""), false).loaded.get(0);
        assertEquals("Deep Game", ad.getTitle());
        String request = TestHost.server.offerRequests.get(0);
        // The offer request must name the position and the product id "42" that TestHost.start
        // passes in StarkParameter.
        assertTrue(request, request.contains("\"position_id\":\"pos-ath\"") && request.contains("\"product_id\":\"42\""));

        TestHost.Shows shows = new TestHost.Shows();
        ad.setNativeEventListener(shows);
        ad.prepare(new NativeViewBinder.Builder(null).build());
        // The click on the title view comes before any impression is awaited, so the recorded
        // order is clicked and then impressed.
        NativeTest.show(ad).findViewById(R.id.textview_title).performClick();
        TestHost.waitFor(() -> shows.seen.contains("impressed"));
        assertEquals(Arrays.asList("clicked", "impressed"), shows.seen);
        // The click tracker already has "?id=7", so the test expects the deep-link flag to be
        // appended with "&", giving "/track/o-click?id=7&isdeeplink=1".
        TestHost.waitFor(() -> TestHost.server.impressions.size() == 1
                && TestHost.server.trackedUrls.contains("/track/o-click?id=7&isdeeplink=1"));
        assertTrue(TestHost.server.impressions.get(0).contains("\"position_id\":\"pos-ath\""));
        Intent opened = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals("market://details?id=org.example.game", opened.getDataString());
        assertEquals(0, storedOffers());
    }

    @Test
    public void keptOffersAreCheckedUploadedAndDeletedPastTheCount() throws Exception {
        // offer.c.u.count=2 is the point at which kept offers are checked, uploaded and deleted;
        // one stored offer stays below it.
        start("offer.c.u.count=2\n");
        NativeAd first = NativeTest.load("pos-c1", NativeTest.strategy("an", "fb-c1", ""), false).loaded.get(0);
        TestHost.waitFor(() -> storedOffers() == 1);
        // With only one offer stored, the server has not yet been asked to check any id.
        assertEquals(0, TestHost.server.checkedIds.size());
        NativeAd second = NativeTest.load("pos-c2", NativeTest.strategy("an", "fb-c2", ""), false).loaded.get(0);
        String[] ids = {first.getBaseStaticNativeAd().getOfferResourceId(), second.getBaseStaticNativeAd().getOfferResourceId()};
        // The second load brings the stored count to 2, and both resource ids must then reach the
        // server's upload list and its check list.
        TestHost.waitFor(() -> TestHost.server.uploadedIds.containsAll(Arrays.asList(ids)));
        assertTrue(TestHost.server.checkedIds.containsAll(Arrays.asList(ids)));
        TestHost.waitFor(() -> storedOffers() == 0);
    }

    @Test
    public void offerErrorsFailTheAthenaSource() throws Exception {
        start("offer.c.e=0\n");
        // Each error case uses its own position id, because athenaResult finds the result event by
        // position_id.
        TestHost.serve(TestHost.offersFile, "not json");
        assertEquals(AdErrorCode.UPDATE_OFFER_FAIL_PARSE.code, athenaResult("pos-e1"));
        TestHost.serve(TestHost.offersFile, DEEP_LINK_OFFER.replace("600000", "-1"));
        assertEquals(AdErrorCode.UPDATE_OFFER_FAIL_EXPIRED.code, athenaResult("pos-e2"));
        // offerUrl is read by the url handler at each request, so this points the next offer
        // request at a path the server does not serve.
        TestHost.offerUrl = TestHost.at("@/missing");
        assertEquals(AdErrorCode.UPDATE_OFFER_FAIL_SERVER.code, athenaResult("pos-e3"));
    }

    /** Loads an Athena native ad that must fail, and gives its source's result code. */
    static String athenaResult(String positionId) throws Exception {
        // Whatever the offer error, the native listener only sees NETWORK_NO_FILL; the specific
        // code is found only in the reported event.
        TestHost.NativeLoads loads = NativeTest.load(positionId, NativeTest.strategy("ath", "athena-e", ""), false);
        assertEquals(Arrays.asList(AdErrorCode.NETWORK_NO_FILL), loads.failed);
        // Takes the first event 67246709 whose stage is "result" for this position; get() throws
        // NoSuchElementException if no such event was reported.
        return TestHost.eventsOf(67246709).stream().filter(b -> positionId.equals(b.getString("position_id"))
                && "result".equals(b.getString("stage"))).findFirst().get().getString("result");
    }
}
