package org.galvalor.stark.core.bodensee;

import org.alex.analytics.SimplifyLogger;
import org.json.JSONArray;

import org.galvalor.stark.openapi.StarkEventsReporter;

/**
 * Debug events on the reporter's own channel: the session id and the values, as one JSON array
 * line.
 */
public class AdEventsTracker {
    private static final SimplifyLogger logger = new SimplifyLogger("stark_debug");

    public static void logStarkDebugEvent(String sessionId, String... values) {
        JSONArray message = new JSONArray();
        message.put(sessionId);
        for (String value : values) {
            message.put(value);
        }
        StarkEventsReporter.logAloneChannelEvent(logger, message.toString());
    }
}
