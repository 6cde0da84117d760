/*
 * Prepares the process before any screen opens. It writes the stub server's strategy and offer
 * files and a remote-config file into the app's files directory, then starts the stub. It
 * registers an event reporter that prints to stdout, then initialises StarkSdk with a URL handler
 * pointing at the stub, and last the mediation layer. The URL handler dereferences the static
 * server field, so the stub is started before StarkSdk.init.
 */
package org.galvalor.stark.example;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

import org.alex.analytics.SimplifyLogger;
import org.galvalor.stark.config.GlobalConfig;
import org.galvalor.stark.game.core.MediationManager;
import org.galvalor.stark.openapi.StarkConfiguration;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.openapi.StarkParameter;
import org.galvalor.stark.openapi.StarkSdk;
import org.galvalor.stark.stubs.AdServerStub;

/**
 * A host app: starts the ad-server stand-in on 127.0.0.1, then Stark and its game layer, and
 * prints every event the SDK reports.
 */
public class ExampleApp extends Application {
    /**
     * Static so the anonymous URL handler below can read it; null until onCreate starts the stub.
     */
    static AdServerStub server;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The offer file holds one group with one offer, o-1, whose expire_ms is 600000, ten
            // minutes, and a single content entry.
            server = AdServerStub.start(file("strategy.json", "{\"groups\":[]}"), file("offers.json",
                    "{\"groups\":[[{\"id\":\"o-1\",\"creative_id\":\"c-1\",\"creative_type\":\"1\",\"expire_ms\":600000,"
                            + "\"contents\":[{\"title\":\"Example Game\",\"text\":\"Play it\",\"cta\":\"Install\"}]}]]}"));
            // as a remote-config update would: ads come from the default strategies of each request
            file(GlobalConfig.REMOTE_CONFIG_NAME, "is.s.on=0\n");
        } catch (Exception e) {
            // Any file or server failure aborts application start-up rather than running the SDK
            // without its stub.
            throw new IllegalStateException(e);
        }
        StarkEventsReporter.init(new StarkEventsReporter.IEventsReporter() {
            @Override
            public void logEvent(Context context, int eventID, Bundle data) {
                // Missing bundle keys print as empty strings through getString's default.
                System.out.println("[example] event " + eventID + " " + data.getString("ad_type", "")
                        + " " + data.getString("placement_id", "") + " " + data.getString("result", ""));
            }

            @Override
            public void logEventThenFlush(Context context, int eventID, Bundle data) {
                // There is no buffer to flush here, so the flushing variant prints just like
                // logEvent.
                logEvent(context, eventID, data);
            }

            @Override
            public void LogEventSimplifyLogger(SimplifyLogger simplifyLogger, String logMessage) {
                System.out.println("[example] debug " + logMessage);
            }
        });
        StarkSdk.init(this, new StarkConfiguration.Builder().withStarkParameter(new StarkParameter.Builder()
                .setAppVersionName("1.0.0.1").setChannelId("example").setProductId("1")
                .setStarkUrlHandler(new StarkParameter.StarkUrlHandler() {
                    @Override
                    public String getAdStrategyServerUrl() {
                        return server.getStrategyUrl();
                    }

                    @Override
                    public String getAdOfferServerUrl() {
                        return server.getOfferUrl();
                    }
                }).build()).build());
        MediationManager.getInstance(this).init(this);
    }

    /**
     * Writes text as UTF-8 into name under getFilesDir, replacing any earlier content, and returns
     * the file.
     */
    private File file(String name, String text) throws Exception {
        File file = new File(getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }
}
