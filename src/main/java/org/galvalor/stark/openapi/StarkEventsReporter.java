/*
 * Routes SDK analytics to one app-supplied IEventsReporter held in a static field. init installs
 * or replaces it. Until then, or after init(null), each log method returns without doing anything.
 * UP_LOAD is a compile-time true, so the guard it forms always passes.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import org.alex.analytics.SimplifyLogger;
import org.galvalor.stark.core.bodensee.event.ClickEvent;
import org.galvalor.stark.core.bodensee.event.DismissTrackEvent;
import org.galvalor.stark.core.bodensee.event.ImpressionEvent;
import org.galvalor.stark.core.bodensee.event.LoadEvent;
import org.galvalor.stark.core.bodensee.event.PrepareImageEvent;
import org.galvalor.stark.core.bodensee.event.RewardTrackEvent;
import org.galvalor.stark.core.bodensee.event.StrategyRequestEvent;
import org.galvalor.stark.core.bodensee.event.UnitRequestEvent;

@Keep
public class StarkEventsReporter {

    public static String TAG = "StarkEventsReporter";


    public static final boolean UP_LOAD = true;
    public static final boolean DEBUG = false;

    @Keep
    public static interface IEventsReporter {
        @Keep
        void logEvent(Context context, int eventID, Bundle data);

        @Keep
        void logEventThenFlush(Context context, int eventID, Bundle data);

        @Keep
        void LogEventSimplifyLogger(SimplifyLogger simplifyLogger, String logMessage);
    }


    /**
     * The single reporter shared by all callers; each init call replaces it.
     */
    private static IEventsReporter mEventsReporter;

    public static synchronized void init(IEventsReporter eventsReporter) {

        mEventsReporter = eventsReporter;

    }

    public static IEventsReporter getReporter() {
        return mEventsReporter;
    }


    /**
     * Lets callers check whether log calls will actually be forwarded.
     */
    public static boolean hasInitReporter() {
        return null != mEventsReporter;
    }

    public static void logEvent(Context context, int eventID, Bundle data) {
        if (UP_LOAD) {

            if (null != mEventsReporter) {
                mEventsReporter.logEvent(context, eventID, data);
            }
        }
    }

    public static void logEventThenFlush(Context context, int eventID, Bundle data) {
        // Same routing as logEvent, but calls the reporter's flushing variant; what flushing does
        // is up to the reporter.
        if (UP_LOAD) {
            if (null != mEventsReporter) {
                mEventsReporter.logEventThenFlush(context, eventID, data);
            }
        }
    }

    public static void logAloneChannelEvent(SimplifyLogger simplifyLogger, String logMessage) {
        if (UP_LOAD) {
            // Null or empty messages are dropped here and never reach the reporter.
            if (null != mEventsReporter && !TextUtils.isEmpty(logMessage)) {
                mEventsReporter.LogEventSimplifyLogger(simplifyLogger, logMessage);
            }
        }

    }

    /**
     * Maps an event id to a readable label by matching the event classes' EVENT_ID constants. Any
     * unmatched id keeps "UNKNOWN", while the reward and dismiss events map to blank labels.
     * Because Java switch cases must be distinct constants, those EVENT_ID values cannot repeat.
     */
    private static String getEventLabel(int eventID) {
        String label =  "UNKNOWN";
        switch (eventID){

            case UnitRequestEvent.EVENT_ID:
                label = "广告位UNIT请求事件";
                break;
            case LoadEvent.EVENT_ID:
                label = "广告源请求事件";
                break;
            case PrepareImageEvent.EVENT_ID:
                label = "准备广告图片事件";
                break;
            case ImpressionEvent.EVENT_ID:
                label = "广告展示事件";
                break;
            case ClickEvent.EVENT_ID:
                label = "广告点击事件";
                break;
            case StrategyRequestEvent.EVENT_ID:
                label = "广告策略请求事件";
                break;
            case RewardTrackEvent.EVENT_ID:
                label = " ";
                break;
            case DismissTrackEvent.EVENT_ID:
                label = "";
                break;
            default:
        }
        return label;
    }
}
