/*
 * Drives the rewarded, interstitial and native loaders end to end under Robolectric against
 * TestHost. TestHost serves strategies and offers, and it records tracker hits and reported
 * events. Strategies are built as JSON groups from source(), then either handed in as a default
 * strategy or served from TestHost.strategyFile. Each test checks the chosen source tag, the
 * listener callbacks and events counted by id and key. Prop text written before a load turns the
 * strategy server on or off through is.s.on, and tracker retries are checked in the STK_T_U_R
 * table through storedTrackers().
 */
package org.galvalor.stark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;


import org.galvalor.stark.admob.adapter.AdmobSourceHelper;
import org.galvalor.stark.config.GlobalConfig;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.db.DatabaseManager;
import org.galvalor.stark.openapi.InterstitialAd;
import org.galvalor.stark.openapi.InterstitialAdOptions;
import org.galvalor.stark.openapi.NativeAdLoader;
import org.galvalor.stark.openapi.NativeAdOptions;
import org.galvalor.stark.openapi.RewardAdOptions;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.StarkLifecycleManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rewarded and interstitial ads from the start, with the strategy, the
 * events, the lifecycle listeners and the tracker URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * One source object of a strategy group: source("abr", "admob-r", 90) gives
     * {"tag":"abr","ad_pid":"admob-r","weight":90}. Its only closing brace is the last character,
     * so callers add fields such as impression_tracking with replace("}", ",...}").
     */
    static String source(String tag, String placementId, int weight) {
        return "{\"tag\":\"" + tag + "\",\"ad_pid\":\"" + placementId + "\",\"weight\":" + weight + "}";
    }

    /**
     * Builds a rewarded ad for unit "unit-" + positionId with the given default strategy, loads it
     * and blocks in loads.await() until the listener hears a result. strategy may be null, as in
     * the first test, where the strategy is served instead. The ad is returned whether or not it
     * loaded, so callers read loads.failed or loads.loaded for the outcome.
     */
    static RewardVideoAd loadReward(String positionId, String strategy, TestHost.RewardLoads loads) throws Exception {
        RewardVideoAd ad = new RewardVideoAd.Builder(TestHost.app(), "unit-" + positionId, positionId)
                .withRewardOptions(new RewardAdOptions.Builder().setDefaultStrategy(strategy).build()).build();
        ad.setAdListener(loads);
        ad.load();
        loads.await();
        return ad;
    }

    /**
     * Unlike loadReward, the strategy goes through TestHost.at first and the load must succeed. A
     * null result from await() fails the test, with the recorded failures as the message.
     */
    static InterstitialAd loadInterstitial(String positionId, String strategy) throws Exception {
        InterstitialAd ad = new InterstitialAd.Builder(TestHost.app(), "unit-" + positionId, positionId)
                .withInterstitialOptions(new InterstitialAdOptions.Builder().setDefaultStrategy(TestHost.at(strategy)).build()).build();
        TestHost.InterstitialLoads loads = new TestHost.InterstitialLoads();
        ad.setAdListener(loads);
        ad.load();
        assertNotNull(loads.failed.toString(), loads.await());
        return ad;
    }

    /**
     * Reads the private mLifecycleListeners map of the StarkLifecycleManager singleton by
     * reflection. The tests use its keys, which are placement ids, to see whether a loaded ad is
     * registered and whether it is dropped again after a close or a failure.
     */
    @SuppressWarnings("unchecked")
    static Map<String, ?> lifecycleListeners() throws Exception {
        Field field = StarkLifecycleManager.class.getDeclaredField("mLifecycleListeners");
        field.setAccessible(true);
        return (Map<String, ?>) field.get(StarkLifecycleManager.getInstance(TestHost.app()));
    }

    /** How many events of the id carry all the key, value pairs. */
    static long count(int eventId, String... pairs) {
        // pairs alternate key and value, so an odd count throws on pairs[i + 1], and no pairs at
        // all counts every event of the id. The expected value is the receiver of equals, so an
        // event without the key, where getString gives null, simply does not match. Example:
        // count(67246709, "stage", "request") keeps only bundles whose "stage" is "request".
        return TestHost.eventsOf(eventId).stream().filter(b -> {
            for (int i = 0; i < pairs.length; i += 2) {
                if (!pairs[i + 1].equals(b.getString(pairs[i]))) {
                    return false;
                }
            }
            return true;
        }).count();
    }

    @Test
    public void rewardedLoadsFromTheStrategyServerAndShows() throws Exception {
        TestHost.start(null);
        // The served strategy has two groups: a lone no-fill source, then admob-r (weight 90, with
        // an impression tracker) and fb-r (weight 80). The three request-stage events checked
        // below show that all three sources are asked, and the "ab" tag shows that admob-r is the
        // one delivered.
        TestHost.serve(TestHost.strategyFile, "{\"session_id\":\"s-1\",\"strategy_id\":\"st-1\",\"groups\":[["
                + source("anr", "nofill-r", 100) + "],[" + source("abr", "admob-r", 90).replace("}",
                ",\"impression_tracking\":[\"@/track/imp\"]}") + "," + source("anr", "fb-r", 80) + "]]}");
        TestHost.RewardLoads loads = new TestHost.RewardLoads();
        RewardVideoAd ad = loadReward("pos-r", null, loads);
        assertEquals("ab", ad.getSourceTag());
        // A loaded ad stays registered with the lifecycle manager under its placement id until it
        // closes, as the check after the show confirms.
        assertTrue(lifecycleListeners().containsKey("admob-r"));

        TestHost.Shows shows = new TestHost.Shows();
        ad.setRewardAdEventListener(shows);
        ad.show();
        TestHost.waitFor(() -> shows.seen.contains("closed"));
        assertEquals(Arrays.asList("impressed", "rewarded coins_admob-r", "closed"), shows.seen);
        assertFalse(lifecycleListeners().containsKey("admob-r"));
        TestHost.waitFor(() -> TestHost.server.trackedUrls.contains("/track/imp"));

        // The first 84042869 event holds the served strategy_id with result 200. Of the 67246709
        // events, three have stage request, one per source, and one holds the no-fill code of
        // nofill-r.
        Bundle strategy = TestHost.eventsOf(84042869).get(0);
        assertEquals("200", strategy.getString("result"));
        assertEquals("st-1", strategy.getString("strategy_id"));
        assertEquals(3, count(67246709, "stage", "request"));
        assertEquals(1, count(67246709, "result", AdErrorCode.NETWORK_NO_FILL.code));
        assertEquals(1, count(67246965, "result", "200"));
        Bundle impression = TestHost.eventsOf(67246453).get(0);
        assertEquals("admob-r", impression.getString("placement_id"));
        assertEquals("1.0.0.1001", impression.getString("app_version"));
        assertEquals("s-1", impression.getString("session_id"));
        assertEquals(1, TestHost.eventsOf(50475125).size());
        assertEquals(1, TestHost.eventsOf(50476405).size());
    }

    @Test
    public void lateFillServesTheNextLoadWhileAdmobIsThrottled() throws Exception {
        TestHost.start(null);
        // is.s.on=0 keeps both loads on the default strategy passed in below.
        TestHost.writeProp(GlobalConfig.REMOTE_CONFIG_NAME, "is.s.on=0\n");
        String strategy = "{\"groups\":[[" + source("abr", "admob-t", 90) + "," + source("anr", "fb-t", 80) + "]]}";
        assertEquals("ab", loadReward("pos-t", strategy, new TestHost.RewardLoads()).getSourceTag());
        // The first load returns the admob ad, but fb-t keeps loading. Waiting for its
        // result-stage event leaves that late fill in place for the next load.
        TestHost.waitFor(() -> count(67246709, "placement_id", "fb-t", "stage", "result") == 1);

        // From here the admob source is limited to an interval of 60, and its last load time is
        // already in the shared preferences, so the second load skips it with
        // SOURCE_IN_INTERVAL_LIMIT.
        AdmobSourceHelper.setsAdmobSourceConfig(() -> 60);
        try {
            TestHost.RewardLoads loads = new TestHost.RewardLoads();
            RewardVideoAd facebook = loadReward("pos-t", strategy, loads);
            assertEquals("an", facebook.getSourceTag());
            assertEquals(1, count(67246709, "result", AdErrorCode.SOURCE_IN_INTERVAL_LIMIT.code));
            // There is still only one request for fb-t in total, because the second load is served
            // by the late fill instead of a new request.
            assertEquals(1, count(67246709, "placement_id", "fb-t", "stage", "request"));
            assertTrue(TestHost.app().getSharedPreferences("stark_sharedpref", 0).getLong("sp_admob_last_load_time", 0) > 0);
            facebook.destroy();
            assertTrue(facebook.isExpired());
        } finally {
            // The helper's config is set statically, so it is reset even when an assertion fails;
            // other tests then run without the limit.
            AdmobSourceHelper.setsAdmobSourceConfig(null);
        }
    }

    @Test
    public void interstitialShowsThroughFacebookOrDisplayIoAndRetriesFailedTrackers() throws Exception {
        TestHost.start(null);
        TestHost.writeProp(GlobalConfig.REMOTE_CONFIG_NAME, "is.s.on=0\n");
        // First group: fb-i with a click tracker that does not succeed. Second group: dp-i, which
        // this load does not reach because fb-i fills.
        InterstitialAd ad = loadInterstitial("pos-i", "{\"groups\":[[" + source("an1", "fb-i", 100).replace("}",
                ",\"click_tracking\":[\"@/track/fail-click\"]}") + "],[" + source("dp1", "dp-i", 90) + "]]}");
        TestHost.Shows shows = new TestHost.Shows();
        ad.setEventListener(shows);
        ad.show();
        // The show starts the full-screen activity, and playFacebookScreen taps it and closes it,
        // which gives impressed, clicked and closed.
        GameTest.playFacebookScreen();
        assertEquals(Arrays.asList("impressed", "clicked", "closed"), shows.seen);

        // the click tracker fails: kept in STK_T_U_R and sent again 10 s later
        TestHost.waitFor(() -> TestHost.server.trackedUrls.contains("/track/fail-click"));
        // The first hit is recorded before the failure is stored, so the test waits for one stored
        // row and then for a second hit as time passes.
        TestHost.waitFor(() -> storedTrackers("fail-click") == 1);
        TestHost.passTime(() -> TestHost.server.trackedUrls.stream().filter(u -> u.equals("/track/fail-click")).count() == 2);

        // display.io, for a host with its app key and a main activity, fills when facebook cannot
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(TestHost.app().getPackageManager()).getInternalMutablePackageInfo(TestHost.app().getPackageName())
                .applicationInfo.metaData = metaData("com.display.io.appkey", 1234);
        // nofill-i leaves the first group empty, so the load falls through to dp-i in the second
        // group.
        InterstitialAd display = loadInterstitial("pos-d", "{\"groups\":[[" + source("an1", "nofill-i", 100) + "],["
                + source("dp1", "dp-i", 90) + "]]}");
        TestHost.Shows displayShows = new TestHost.Shows();
        display.setEventListener(displayShows);
        display.show();
        TestHost.waitFor(() -> displayShows.seen.contains("closed"));
        assertEquals(Arrays.asList("impressed", "closed"), displayShows.seen);
    }

    /**
     * A meta-data bundle with a single int entry, set below as the application info's metaData.
     */
    static Bundle metaData(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    /**
     * Counts the STK_T_U_R rows whose t_u contains urlPart, using LIKE with % on both sides. The
     * cursor closes at the end of the try, before the finally releases the database through
     * DatabaseManager.
     */
    static int storedTrackers(String urlPart) {
        try (android.database.Cursor cursor = DatabaseManager.getInstance(TestHost.app()).openReadableDatabase()
                .rawQuery("select t_u from STK_T_U_R where t_u like ?", new String[]{"%" + urlPart + "%"})) {
            return cursor.getCount();
        } finally {
            DatabaseManager.getInstance(TestHost.app()).closeDatabase();
        }
    }

    @Test
    public void storedTrackersAreSentAgainAtStart() throws Exception {
        TestHost.start(null);
        // The row looks like a failed impression tracker: no retries so far, with the first
        // failure now. The database is closed before the second TestHost.start brings the SDK up
        // again; that start sends the URL and then deletes the row, as the last wait checks.
        ContentValues values = new ContentValues();
        values.put("t_u", TestHost.at("@/track/stored"));
        values.put("t_u_r_c", 0);
        values.put("t_u_f_t", System.currentTimeMillis());
        values.put("t_u_r_t", "impression");
        DatabaseManager.getInstance(TestHost.app()).openWritableDatabase().insert("STK_T_U_R", null, values);
        DatabaseManager.getInstance(TestHost.app()).closeDatabase();
        TestHost.start(null);
        TestHost.passTime(() -> TestHost.server.trackedUrls.contains("/track/stored"));
        TestHost.waitFor(() -> storedTrackers("stored") == 0);
    }

    @Test
    public void failedLoadsReachTheListener() throws Exception {
        TestHost.start(null, "ath");
        TestHost.writeProp(GlobalConfig.REMOTE_CONFIG_NAME, "is.s.on=0\n");
        TestHost.RewardLoads noFill = new TestHost.RewardLoads();
        // Both groups fail, yet the listener hears a single NETWORK_NO_FILL rather than one per
        // source, and the failed nofill-2 is not left registered with the lifecycle manager.
        loadReward("pos-nf", "{\"groups\":[[" + source("anr", "nofill-1", 100) + "],[" + source("abr", "nofill-2", 90) + "]]}", noFill);
        assertEquals(Arrays.asList(AdErrorCode.NETWORK_NO_FILL), noFill.failed);
        assertFalse(lifecycleListeners().containsKey("nofill-2"));

        TestHost.RewardLoads empty = new TestHost.RewardLoads();
        // A strategy with no groups fails the load with UPDATE_STRATEGY_FAIL.
        loadReward("pos-empty", "{\"groups\":[]}", empty);
        assertEquals(Arrays.asList(AdErrorCode.UPDATE_STRATEGY_FAIL), empty.failed);

        // the strategy server is on but answers no valid strategy: the default one is used
        TestHost.writeProp(GlobalConfig.REMOTE_CONFIG_NAME, "is.s.on=1\n");
        TestHost.serve(TestHost.strategyFile, "not json");
        TestHost.RewardLoads fallback = new TestHost.RewardLoads();
        loadReward("pos-fb", "{\"groups\":[[" + source("anr", "fb-d", 100) + "]]}", fallback);
        assertEquals("an", fallback.loaded.get(0).getSourceTag());
        // The unreadable answer is reported as UPDATE_STRATEGY_FAIL in a 84042869 event, while the
        // load itself still succeeds from the default strategy.
        assertEquals(1, count(84042869, "result", AdErrorCode.UPDATE_STRATEGY_FAIL.code));

        // a source that does not answer within the best-waiting time
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TestHost.writeProp(GlobalConfig.REMOTE_CONFIG_NAME, "is.s.on=0\npos-slow.bst.t.second=2\n");
            TestHost.offerUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/offer";
            NativeAdLoader loader = new NativeAdLoader.Builder(TestHost.app(), "unit-slow", "pos-slow")
                    .withNativeOptions(new NativeAdOptions.Builder().setDefaultStrategy(
                            "{\"groups\":[[" + source("ath", "athena-slow", 100) + "]]}").build()).build();
            TestHost.NativeLoads slow = new TestHost.NativeLoads();
            loader.setAdListener(slow);
            loader.load();
            TestHost.waitFor(() -> count(67246709, "placement_id", "athena-slow") == 1);
            // pos-slow.bst.t.second=2 gives this position two seconds. Moving the looper on three
            // seconds passes that limit, so the load ends with NETWORK_NO_FILL.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            assertEquals(Arrays.asList(AdErrorCode.NETWORK_NO_FILL), slow.failed);
        }
    }
}
