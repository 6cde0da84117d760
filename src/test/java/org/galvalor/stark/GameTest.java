/*
 * Runs the game layer on top of the SDK. start() clears the layer's static singletons, starts
 * TestHost with the strategy server off, writes the game's prop file, puts network app keys in the
 * application meta-data, initialises MediationManager and builds a main activity. The dispatchers
 * then preload, show and reload. Each test checks what the Seen listeners heard, together with
 * counts of game events by ad type, tier, source and result. The prop text for each test can point
 * a tier at a no-fill source or change the sdk.type the dispatchers use.
 */
package org.galvalor.stark;

import static org.galvalor.stark.AdsTest.count;
import static org.galvalor.stark.TestHost.*;
import static org.galvalor.stark.game.logger.GameAlexLogger.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.*;
import java.util.concurrent.Callable;

import com.facebook.ads.AudienceNetworkActivity;

import org.galvalor.stark.config.GlobalConfig;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.R;
import org.galvalor.stark.game.ads.banner.BannerAdCache;
import org.galvalor.stark.game.ads.banner.BannerAdManager;
import org.galvalor.stark.game.ads.cache.RewardAdCache;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.*;
import org.galvalor.stark.game.ads.nativead.NativeAdCache;
import org.galvalor.stark.game.ads.nativead.NativeAdManager;
import org.galvalor.stark.game.ads.reward.RewardAdManager;
import org.galvalor.stark.game.core.*;
import org.junit.Test;
import org.lib.alexcommonproxy.a_2;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The game layer and its retry rule: the game starts both layers, then its main
 * activity drives the dispatchers, which load from the ad-network stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The main activity built by start(). propChangeSwitchesToIronSourceThenMoPub pauses and
     * resumes it so that the layer picks up a changed prop.
     */
    ActivityController<Activity> main;
    /**
     * seen collects ad events and loads collects load results, so each test can check the two
     * lists apart.
     */
    final Seen seen = new Seen();
    final Seen loads = new Seen();

    /** What the game's listeners hear, in order. */
    static class Seen implements GameRewardAdListener, GameInterstitialAdListener, GameBannerEventAdListener, AdLoadListener {
        /**
         * One list serves all four listener kinds, so a test can assert the full order across
         * callbacks. onAdFail keeps no error text.
         */
        final List<String> seen = new ArrayList<>();

        public void onAdImpressed() { seen.add("impressed"); }
        public void onAdClicked() { seen.add("clicked"); }
        public void onAdClosed() { seen.add("closed"); }
        public void onRewarded() { seen.add("rewarded"); }
        public void onAdLoadSuccess() { seen.add("loaded"); }
        public void onAdFail(String error) { seen.add("failed"); }
    }

    static String strategy(String tag, String placementId) {
        return "{\"groups\":[[" + AdsTest.source(tag, placementId, 100) + "]]}";
    }

    /**
     * Starts the SDK, the game layer with its prop file and the game's main activity. The game
     * layer's singletons are dropped first, as a new process would have them.
     */
    Activity start(String gameProp) throws Exception {
        // Only static fields typed as their own class are cleared, which are the singleton slots;
        // other static state stays as it is. Without this step, getInstance() would return the
        // object built in an earlier test.
        for (Class<?> c : Arrays.asList(MediationManager.class, RewardedDispatcher.class, InterstitialDispatcher.class,
                BannerDispatcher.class, NativeDispatcher.class, RewardAdManager.class, RewardAdCache.class,
                BannerAdManager.class, BannerAdCache.class, NativeAdManager.class, NativeAdCache.class)) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        TestHost.start(null);
        writeProp(GlobalConfig.REMOTE_CONFIG_NAME, "is.s.on=0\n");
        gameProp(gameProp);
        // The display.io key is an int. The other three keys take their own names as string
        // values, so the ironSource and MoPub paths have keys when sdk.type switches to them.
        Bundle meta = AdsTest.metaData("com.display.io.appkey", 1234);
        for (String key : new String[]{"com.ironsource.sdk.appKey", "com.mopub.rewarded.adUnitId", "com.mopub.interstitial.adUnitId"}) {
            meta.putString(key, key);
        }
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = meta;
        // The layer is initialised before the main activity is built, so the activity starts with
        // the dispatchers already in place.
        MediationManager.getInstance(app()).init(app());
        main = Robolectric.buildActivity(Activity.class).setup();
        return main.get();
    }

    /** The game's prop file, as a remote-config update leaves it. */
    static void gameProp(String text) throws Exception {
        writeProp(StarkAdCloudProp.REMOTE_CONFIG_NAME, text);
        StarkAdCloudProp.reload(app());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the Facebook stand-in's full-screen ad that a show started, taps it, and closes it. */
    static void playFacebookScreen() {
        // Idling first runs the work the show posted, so the started intent is there for
        // getNextStartedActivity, and the activity is built from that intent. Clicking the first
        // content child gives the click, and tearing the activity down gives the close.
        idle();
        var screen = Robolectric.buildActivity(AudienceNetworkActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        screen.pause().stop().destroy();
    }

    /**
     * Counts fill events of one ad type and one tier, HIGH or LOW, that ended with result code
     * 200.
     */
    static long fills(String adType, String strategy) {
        return count(EVENT_AD_FILL, KEY_AD_TYPE, adType, KEY_STRATEGY, strategy, KEY_RESULT_CODE, "200");
    }

    @Test
    public void startPreloadsRewardedAndInterstitialAndReloadsWhenConnectivityIsBack() throws Exception {
        // Both low tiers get no-fill sources. After startup each ad type has one HIGH fill with
        // 200 and one LOW fill that failed, which makes two LOW events and two HIGH successes.
        Activity activity = start("reward.low.strategy=" + strategy("abr", "nofill-r") + "\ninter.low.strategy="
                + strategy("an1", "nofill-i") + "\n");
        waitFor(() -> RewardedDispatcher.getInstance().isAdReady() && InterstitialDispatcher.getInstance().isAdReady());
        waitFor(() -> count(EVENT_AD_FILL, KEY_STRATEGY, "LOW") == 2);
        assertEquals(2, fills("REWARD", "HIGH") + fills("INTERSTITIAL", "HIGH"));

        // the low tiers get a source that fills; connectivity coming back loads them again
        gameProp("");
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        var connected = cm.getActiveNetworkInfo();
        // While the network is away, the broadcast adds no EVENT_DISPATCH_LOAD event; the count
        // stays at 2.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(2, eventsOf(EVENT_DISPATCH_LOAD).size());
        // Restoring the saved network info and broadcasting again makes both low tiers load, and
        // with the prop cleared they now fill.
        shadowOf(cm).setActiveNetworkInfo(connected);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> fills("REWARD", "LOW") == 1 && fills("INTERSTITIAL", "LOW") == 1);
    }

    @Test
    public void rewardedShowsThroughStarkAndRefills() throws Exception {
        start("");
        RewardedDispatcher rewarded = RewardedDispatcher.getInstance();
        waitFor(rewarded::isAdReady);
        rewarded.setAdListener(seen);
        // The listeners are set after the preload, so loads hears only the refill that the show
        // starts.
        rewarded.setAdLoaderListener(loads);
        rewarded.showAd();
        playFacebookScreen();
        // On this path the reward comes between the impression and the click.
        assertEquals(Arrays.asList("impressed", "rewarded", "clicked", "closed"), seen.seen);
        waitFor(() -> fills("REWARD", "HIGH") == 2);
        assertEquals(Arrays.asList("loaded"), loads.seen);
        assertEquals(1, count(EVENT_AD_REWARD, KEY_STRATEGY, "HIGH", KEY_SOURCE, "STARK"));
    }

    @Test
    public void interstitialShowsTheHighTierThenTheLowOne() throws Exception {
        start("");
        InterstitialDispatcher interstitial = InterstitialDispatcher.getInstance();
        // Both tiers have filled before the high tier's strategy is changed, so the first show
        // takes the high ad and only its refill meets nofill-i.
        waitFor(() -> fills("INTERSTITIAL", "HIGH") == 1 && fills("INTERSTITIAL", "LOW") == 1);
        // the high tier's refill gets no fill, so the next show takes the low tier's ad
        gameProp("inter.high.strategy=" + strategy("an1", "nofill-i"));
        interstitial.setAdListener(seen);
        interstitial.showAd();
        playFacebookScreen();
        assertEquals(Arrays.asList("impressed", "clicked", "closed"), seen.seen);
        // There are now two HIGH interstitial fill events: the one from startup and the refill
        // that failed.
        waitFor(() -> count(EVENT_AD_FILL, KEY_STRATEGY, "HIGH", KEY_AD_TYPE, "INTERSTITIAL") == 2);
        interstitial.showAd();
        // The second show falls back to the low tier: two more events at positions 3 and 4, and
        // one LOW show event.
        waitFor(() -> seen.seen.size() == 5);
        assertEquals(Arrays.asList("impressed", "closed"), seen.seen.subList(3, 5));
        assertEquals(1, count(EVENT_AD_SHOW, KEY_AD_TYPE, "INTERSTITIAL", KEY_STRATEGY, "LOW"));
    }

    @Test
    public void bannerShowsOverTheDecorViewAtBottomOrTop() throws Exception {
        View decor = start("").getWindow().getDecorView();
        BannerDispatcher banner = BannerDispatcher.getInstance();
        banner.setAdLoaderListener(loads);
        // The same loop loads and shows twice, first at the bottom, then at the top. Each round
        // looks up add_banner_view again and expects it directly under the decor view with that
        // round's gravity.
        for (String location : new String[]{"b", "t"}) {
            banner.loadAd(null);
            waitFor(banner::isAdReady);
            assertTrue(banner.showAd(location));
            idle();
            View view = decor.findViewById(R.id.add_banner_view);
            assertEquals(decor, view.getParent());
            assertTrue(((ViewGroup) view).getChildAt(0) instanceof com.facebook.ads.AdView);
            // Example: "b" expects Gravity.BOTTOM | Gravity.CENTER in the FrameLayout params, and
            // "t" expects Gravity.TOP | Gravity.CENTER.
            assertEquals((location.equals("b") ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER,
                    ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        }
        assertEquals(Arrays.asList("loaded", "loaded"), loads.seen);
        banner.hideBannerAd();
        // Hiding leaves the view in the decor, but set to GONE.
        assertEquals(View.GONE, decor.findViewById(R.id.add_banner_view).getVisibility());
    }

    @Test
    public void ironSourceBannerMovesToEachShowsLocation() throws Exception {
        // sdk.type=2 sends the banner through ironSource, and its layout is checked as the last
        // child of the decor.
        ViewGroup decor = (ViewGroup) start("sdk.type=2\n").getWindow().getDecorView();
        BannerDispatcher banner = BannerDispatcher.getInstance();
        for (String location : new String[]{"t", "b"}) {
            // Each round hides, loads and shows, so the second round checks the layout after it
            // moves from the top to the bottom.
            banner.hideBannerAd();
            banner.loadAd(null);
            waitFor(banner::isAdReady);
            assertTrue(banner.showAd(location));
            idle();
            View shown = decor.getChildAt(decor.getChildCount() - 1);
            assertTrue(shown instanceof com.ironsource.mediationsdk.IronSourceBannerLayout);
            assertEquals((location.equals("b") ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER,
                    ((FrameLayout.LayoutParams) shown.getLayoutParams()).gravity);
        }
    }

    @Test
    public void nativeShowsTheGameLayoutOverTheMainActivity() throws Exception {
        View decor = start("").getWindow().getDecorView();
        NativeDispatcher nativeAds = NativeDispatcher.getInstance();
        nativeAds.setAdLoaderListener(loads);
        nativeAds.setAdEventListener(seen);
        nativeAds.loadAd();
        waitFor(nativeAds::isAdReady);
        nativeAds.showAd(null);
        idle();
        // The game layer adds its own result_root_view layout to the decor, and the texts come
        // from the filled ad, whose placement here is game_native_an.
        View shown = decor.findViewById(R.id.result_root_view);
        assertEquals("Title game_native_an", ((TextView) shown.findViewById(R.id.textview_title)).getText().toString());
        assertEquals("Body game_native_an", ((TextView) shown.findViewById(R.id.textview_summary)).getText().toString());
        // The install click reaches the game listener and is logged once as a NATIVE click with
        // source STARK.
        shown.findViewById(R.id.button_install).performClick();
        waitFor(() -> seen.seen.contains("clicked"));
        assertEquals(Arrays.asList("loaded"), loads.seen);
        assertEquals(1, count(EVENT_AD_CLICK, KEY_AD_TYPE, "NATIVE", KEY_SOURCE, "STARK"));
    }

    /** Loads and shows through the rewarded and interstitial dispatchers; what the game heard. */
    static List<String> loadAndShowBoth() throws Exception {
        // One listener hears both ads, so a rewarded show and then an interstitial show give five
        // events: impressed, rewarded, closed, impressed, closed. Its callers use sdk types whose
        // shows complete without playFacebookScreen.
        Seen heard = new Seen();
        RewardedDispatcher rewarded = RewardedDispatcher.getInstance();
        rewarded.setAdListener(heard);
        rewarded.loadAd(null);
        waitFor(rewarded::isAdReady);
        rewarded.showAd();
        waitFor(() -> heard.seen.contains("closed"));
        InterstitialDispatcher interstitial = InterstitialDispatcher.getInstance();
        interstitial.setAdListener(heard);
        interstitial.loadAd(null);
        waitFor(interstitial::isAdReady);
        interstitial.showAd();
        waitFor(() -> heard.seen.size() == 5);
        return heard.seen;
    }

    @Test
    public void propChangeSwitchesToIronSourceThenMoPub() throws Exception {
        start("");
        waitFor(() -> RewardedDispatcher.getInstance().isAdReady() && InterstitialDispatcher.getInstance().isAdReady());
        for (String type : new String[]{"2", "3"}) {
            // Only the file is written, with no reload(); pausing and resuming the main activity
            // is what makes the layer take up the new sdk.type.
            writeProp(StarkAdCloudProp.REMOTE_CONFIG_NAME, "sdk.type=" + type + "\n");
            main.pause().resume();
            idle();
            assertEquals(Arrays.asList("impressed", "rewarded", "closed", "impressed", "closed"), loadAndShowBoth());
            // Each sdk type gets two show events, one rewarded and one interstitial, and a single
            // rewarded dispatch show carrying that sdk type.
            assertEquals(2, count(EVENT_AD_SHOW, KEY_SOURCE, type.equals("2") ? "IRONSOURCE" : "MOPUB"));
            assertEquals(1, count(EVENT_DISPATCH_SHOW, KEY_SDK_TYPE, type, KEY_AD_TYPE, "REWARD"));
        }
    }

    @Test
    public void gameEventsReachTheHostReporter() throws Exception {
        start("");
        waitFor(() -> fills("REWARD", "HIGH") == 1);
        // With no sdk.type in the prop, the dispatcher logs sdk type 1, and the first fill event
        // is marked as filled.
        assertEquals(1, count(EVENT_DISPATCH_LOAD, KEY_SDK_TYPE, "1", KEY_AD_TYPE, "REWARD"));
        assertEquals(1, count(EVENT_AD_LOAD, KEY_SOURCE, "STARK", KEY_AD_TYPE, "REWARD", KEY_STRATEGY, "HIGH", KEY_LOAD_TYPE, "NORMAL"));
        assertTrue(eventsOf(EVENT_AD_FILL).get(0).getBoolean(KEY_FILLED));

        // the maker's libraries log through the proxy handler the game layer installs
        Field handler = a_2.class.getDeclaredField("sHandler");
        handler.setAccessible(true);
        ((a_2.a_3) handler.get(null)).logEvent("channel", 4242, AdsTest.metaData("k", 7));
        assertEquals(7, eventsOf(4242).get(0).getInt("k"));
    }

    /** Moves the fake clock on until the condition holds; the seconds it took. */
    static long secondsUntil(Callable<Boolean> condition) throws Exception {
        // Uptime is read before and after passTime. The difference is truncated to whole seconds,
        // so 10.9 s reads as 10.
        long start = SystemClock.uptimeMillis();
        passTime(condition);
        return (SystemClock.uptimeMillis() - start) / 1000;
    }

    @Test
    public void failedLoadIsRetriedAfterAGrowingDelayThatASuccessResets() throws Exception {
        // reward.low.e and inter.e are set to 0, and the high rewarded tier points at nofill-r, so
        // the failure and retry counts below come from that tier.
        String noFill = "reward.low.e=0\ninter.e=0\nreward.high.strategy=" + strategy("anr", "nofill-r") + "\n";
        start(noFill);
        Callable<Long> failed = () -> count(EVENT_AD_FILL, KEY_RESULT_CODE, AdErrorCode.NETWORK_NO_FILL.code);
        Callable<Long> retried = () -> count(EVENT_AD_LOAD, KEY_LOAD_TYPE, "RETRY");
        waitFor(() -> failed.call() == 1);
        // The first retry comes 10 s after the first failure, and it fails again.
        assertEquals(10, secondsUntil(() -> retried.call() == 1));
        waitFor(() -> failed.call() == 2);

        // Dropping the nofill-r strategy lets the second retry, which comes 30 s later, fill.
        gameProp("reward.low.e=0\ninter.e=0\n");
        assertEquals(30, secondsUntil(() -> retried.call() == 2));
        waitFor(() -> fills("REWARD", "HIGH") == 1);

        // the success reset the count: a failed refill is retried after the first delay again
        gameProp(noFill);
        // Showing the filled ad starts a refill, which fails again on nofill-r, and its retry
        // comes after 10 s once more.
        RewardedDispatcher.getInstance().showAd();
        playFacebookScreen();
        waitFor(() -> failed.call() == 3);
        assertEquals(10, secondsUntil(() -> retried.call() == 3));
    }
}
