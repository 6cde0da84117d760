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
import org.galvalor.stark.openapi.IAllowLoaderAdListener;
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
    public static final List<Integer> eventIds = new ArrayList<>();
    public static final List<Bundle> events = new ArrayList<>();
    public static AdServerStub server;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes a prop file where a remote-config update would put it, and reloads GlobalConfig.
     */
    public static void writeProp(String name, String text) throws Exception {
        java.nio.file.Files.write(new File(app().getFilesDir(), name).toPath(), text.getBytes("UTF-8"));
        GlobalConfig.reload(app());
    }

    public static void start(IAllowLoaderAdListener allow, String... toInit) throws Exception {
        eventIds.clear();
        events.clear();
        if (server == null) {
            server = AdServerStub.start(resource("strategy.json"), resource("offers.json"));
        }
        writeProp(GlobalConfig.REMOTE_CONFIG_NAME, "offer.c.url=" + server.getOfferCollectUrl() + "\n");
        StarkEventsReporter.init(new StarkEventsReporter.IEventsReporter() {
            @Override
            public void logEvent(Context context, int eventID, Bundle data) {
                synchronized (events) {
                    eventIds.add(eventID);
                    events.add(data);
                }
            }

            @Override
            public void logEventThenFlush(Context context, int eventID, Bundle data) {
                logEvent(context, eventID, data);
            }

            @Override
            public void LogEventSimplifyLogger(SimplifyLogger simplifyLogger, String logMessage) {
            }
        });
        StarkParameter parameter = new StarkParameter.Builder()
                .setAppVersionName("1.0.0.1001").setChannelId("test-channel").setProductId("42")
                .setStarkUrlHandler(new StarkParameter.StarkUrlHandler() {
                    @Override
                    public String getAdStrategyServerUrl() {
                        return server.getStrategyUrl();
                    }

                    @Override
                    public String getAdOfferServerUrl() {
                        return server.getOfferUrl();
                    }
                }).build();
        StarkConfiguration.Builder builder = new StarkConfiguration.Builder()
                .withStarkParameter(parameter)
                .withAdSourceListToInit(java.util.Arrays.asList(toInit));
        builder.withAllowLoaderAdListener(allow);
        StarkSdk.init(app(), builder.build());
    }

    public static File resource(String name) throws Exception {
        return new File(TestHost.class.getClassLoader().getResource(name).toURI());
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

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
