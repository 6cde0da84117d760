/*
 * Forwards game events to StarkEventsReporter together with the shared application context from
 * StarkContext. Besides plain logging and flushed logging, it builds two kinds of state events,
 * boolean and string. Each state event carries a name, a default value and a current value under
 * the same three keys.
 */
package org.galvalor.stark.game.logger;

import android.os.Bundle;

import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.openapi.StarkEventsReporter;

/**
 * Hands the game events to the host's StarkEventsReporter, with the game's context.
 */
public class GameStatisticLogger {
    public static final int EVENT_STATE_BOOLEAN = 84043001;
    public static final int EVENT_STATE_STRING = 84043002;

    public static final String KEY_NAME = "name_s";
    public static final String KEY_DEFAULT = "default_s";
    public static final String KEY_CURRENT = "current_s";

    public static void logEvent(int evtId, Bundle bundle) {
        StarkEventsReporter.logEvent(StarkContext.sContext, evtId, bundle);
    }

    /**
     * Follows the same path as logEvent, but calls the reporter's logEventThenFlush variant.
     */
    public static void logEventThenFlush(int evtId, Bundle bundle) {
        StarkEventsReporter.logEventThenFlush(StarkContext.sContext, evtId, bundle);
    }

    /**
     * A state event: the name, the condition and its current state.
     */
    public static void logEventStateBoolean(String theId, boolean condition, boolean conditionState) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME, theId);
        // Both booleans are stored as the text "true" or "false", so boolean and string state
        // events share one bundle layout. The condition argument goes under the default key.
        bundle.putString(KEY_DEFAULT, String.valueOf(condition));
        bundle.putString(KEY_CURRENT, String.valueOf(conditionState));
        logEvent(EVENT_STATE_BOOLEAN, bundle);
    }

    public static void logEventStateString(String theId, String defaultCondition, String currCondition) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME, theId);
        bundle.putString(KEY_DEFAULT, defaultCondition);
        bundle.putString(KEY_CURRENT, currCondition);
        logEvent(EVENT_STATE_STRING, bundle);
    }
}
