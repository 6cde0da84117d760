/*
 * Plays the host app for the tests. It starts the SDK against AdServerStub, records every reported
 * event, gives listener classes that record load and show callbacks, and gives loops that run the
 * Robolectric main looper until a condition holds. The server and its two temp files are made on
 * the first start and kept in static fields for every later test. Each start clears the recorded
 * events, resets offerUrl and rewrites the global prop file. start must run before serve or at,
 * since both read the server.
 */
package org.galvalor.stark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import org.alex.analytics.SimplifyLogger;
import org.galvalor.stark.config.GlobalConfig;
import org.galvalor.stark.core.AdBaseListener;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.openapi.IAllowLoaderAdListener;
import org.galvalor.stark.openapi.InterstitialAd;
import org.galvalor.stark.openapi.InterstitialAdListener;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperAdListener;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdListener;
import org.galvalor.stark.openapi.RewardAdListener;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.RewardVideoEventListener;
import org.galvalor.stark.openapi.StarkConfiguration;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.openapi.StarkParameter;
import org.galvalor.stark.openapi.StarkSdk;
import org.galvalor.stark.stubs.AdServerStub;

/**
 * Does the host app's part in the tests: starts the SDK against the ad-server stand-in and keeps
 * every event the SDK reports.
 */
public class TestHost {
    /**
     * eventIds and events are parallel lists with the same index for an event; both are written,
     * and read by eventsOf, only while holding the lock on events.
     */
    public static final List<Integer> eventIds = new ArrayList<>();
    public static final List<Bundle> events = new ArrayList<>();
    /**
     * Created on the first start and then shared by every later test in the JVM.
     */
    public static AdServerStub server;
    public static File strategyFile;
    public static File offersFile;
    /** Where the SDK asks for offers; the stand-in server unless a test points it elsewhere. */
    public static String offerUrl;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes a prop file where a remote-config update would put it, and reloads GlobalConfig.
     */
    public static void writeProp(String name, String text) throws Exception {
        // Replaces the whole file in the app's files dir, so keys written by an earlier call are
        // gone; only GlobalConfig is reloaded.
        java.nio.file.Files.write(new File(app().getFilesDir(), name).toPath(), text.getBytes("UTF-8"));
        GlobalConfig.reload(app());
    }

    public static void start(IAllowLoaderAdListener allow, String... toInit) throws Exception {
        eventIds.clear();
        events.clear();
        // The server is null only before the first start, so later starts keep the same server and
        // files.
        if (server == null) {
            strategyFile = File.createTempFile("strategy", ".json");
            offersFile = File.createTempFile("offers", ".json");
            server = AdServerStub.start(strategyFile, offersFile);
        }
        // Undoes any earlier test that pointed offers at another url.
        offerUrl = server.getOfferUrl();
        // Written before StarkSdk.init, so the SDK starts with the server's offer collect url.
        writeProp(GlobalConfig.REMOTE_CONFIG_NAME, "offer.c.url=" + server.getOfferCollectUrl() + "\n");
        StarkEventsReporter.init(new StarkEventsReporter.IEventsReporter() {
            @Override
            public void logEvent(Context context, int eventID, Bundle data) {
                // Events can be reported off the main thread, hence the lock shared with eventsOf.
                synchronized (events) {
                    eventIds.add(eventID);
                    events.add(data);
                }
            }

            @Override
            public void logEventThenFlush(Context context, int eventID, Bundle data) {
                logEvent(context, eventID, data);
            }

            // Messages for SimplifyLogger are dropped and not recorded.
            @Override
            public void LogEventSimplifyLogger(SimplifyLogger simplifyLogger, String logMessage) {
            }
        });
        // Product id "42" is what OffersTest expects to find in offer requests.
        StarkParameter parameter = new StarkParameter.Builder()
                .setAppVersionName("1.0.0.1001").setChannelId("test-channel").setProductId("42")
                .setStarkUrlHandler(new StarkParameter.StarkUrlHandler() {
                    // Both urls are read at each call, so a change to offerUrl made after start
                    // takes effect on the next request.
                    @Override
                    public String getAdStrategyServerUrl() {
                        return server.getStrategyUrl();
                    }

                    @Override
                    public String getAdOfferServerUrl() {
                        return offerUrl;
                    }
                }).build();
        StarkConfiguration.Builder builder = new StarkConfiguration.Builder()
                .withStarkParameter(parameter)
                .withAdSourceListToInit(java.util.Arrays.asList(toInit));
        // allow may be null, as most tests pass it.
        builder.withAllowLoaderAdListener(allow);
        StarkSdk.init(app(), builder.build());
    }

    /**
     * What the stand-in server answers from now on; "@" in the text stands for its address.
     */
    public static void serve(File file, String text) throws Exception {
        // Every "@" in the text is replaced before writing, through at.
        java.nio.file.Files.write(file.toPath(), at(text).getBytes("UTF-8"));
    }

    /** The text with "@" standing for the stand-in server's address. */
    public static String at(String text) {
        // The base address is the strategy url with "/strategy" removed; for example, if
        // getStrategyUrl() gives B + "/strategy", then "@/missing" becomes B + "/missing"; each
        // "@" in the text is replaced, wherever it occurs.
        return text.replace("@", server.getStrategyUrl().replace("/strategy", ""));
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling the main looper without moving its clock, with 10 ms of sleep
        // in each round so background threads can progress; this gives about five seconds before
        // the AssertionError.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    /** Records what a load hands its listener. */
    public static class Loads<T> implements AdBaseListener<T> {
        public final List<T> loaded = new ArrayList<>();
        public final List<AdErrorCode> failed = new ArrayList<>();

        @Override
        public void onAdLoaded(T ad) {
            loaded.add(ad);
        }

        @Override
        public void onAdFail(AdErrorCode errorCode) {
            failed.add(errorCode);
        }

        /** Waits for the load's answer; the loaded ad, or null after a failure. */
        public T await() throws Exception {
            // Returns the last loaded ad even if failures were also recorded, and null only when
            // every answer was a failure.
            waitFor(() -> loaded.size() + failed.size() > 0);
            return loaded.isEmpty() ? null : loaded.get(loaded.size() - 1);
        }
    }

    /**
     * The typed subclasses only add the SDK's listener interfaces; the recording is done by Loads.
     */
    public static class RewardLoads extends Loads<RewardVideoAd> implements RewardAdListener {
    }

    public static class NativeLoads extends Loads<NativeAd> implements NativeAdListener {
    }

    public static class InterstitialLoads extends Loads<InterstitialAd> implements InterstitialAdListener {
    }

    public static class WrapperLoads extends Loads<InterstitialWrapperAd> implements InterstitialWrapperAdListener {
    }

    /** Records what a shown ad tells the host, in order. */
    public static class Shows implements RewardVideoEventListener, InterstitialWrapperEventListener {
        /**
         * Entries are appended in the order the callbacks arrive, which tests compare as a list.
         */
        public final List<String> seen = new ArrayList<>();

        @Override
        public void onAdImpressed() {
            seen.add("impressed");
        }

        @Override
        public void onAdClicked() {
            seen.add("clicked");
        }

        @Override
        public void onAdClosed() {
            seen.add("closed");
        }

        @Override
        public void onRewarded(RewardTerm rewardTerm) {
            seen.add("rewarded " + rewardTerm.getType());
        }
    }

    /**
     * Moves the clock on a second at a time until the condition holds, for delayed work.
     */
    public static void passTime(Callable<Boolean> condition) throws Exception {
        // Unlike waitFor, each round moves the main looper's clock one second ahead, so delayed
        // tasks run; 400 rounds allow 400 seconds of looper time.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * Scans the parallel lists under the same lock the reporter takes and returns the bundles with
     * that id in reporting order; an id never reported gives an empty list.
     */
    public static List<Bundle> eventsOf(int eventId) {
        List<Bundle> found = new ArrayList<>();
        synchronized (events) {
            for (int i = 0; i < eventIds.size(); i++) {
                if (eventIds.get(i) == eventId) {
                    found.add(events.get(i));
                }
            }
        }
        return found;
    }
}
