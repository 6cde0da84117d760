package org.galvalor.stark.openapi;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import org.alex.analytics.SimplifyLogger;

/**
 * Forwards events to a reporter supplied by the host. Until init is called, every log call is
 * dropped.
 */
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


    private static IEventsReporter mEventsReporter;

    /**
     * A later call replaces the reporter, and passing null turns forwarding off.
     */
    public static synchronized void init(IEventsReporter eventsReporter) {

        mEventsReporter = eventsReporter;

    }

    public static IEventsReporter getReporter() {
        return mEventsReporter;
    }


    public static boolean hasInitReporter() {
        return null != mEventsReporter;
    }

    public static void logEvent(Context context, int eventID, Bundle data) {
        // UP_LOAD is a compile-time switch; setting it to false disables every forward below.
        if (UP_LOAD) {

            if (null != mEventsReporter) {
                mEventsReporter.logEvent(context, eventID, data);
            }
        }
    }

    public static void logEventThenFlush(Context context, int eventID, Bundle data) {
        if (UP_LOAD) {
            if (null != mEventsReporter) {
                mEventsReporter.logEventThenFlush(context, eventID, data);
            }
        }
    }

    public static void logAloneChannelEvent(SimplifyLogger simplifyLogger, String logMessage) {
        if (UP_LOAD) {
            // A null or empty message is dropped before it reaches the reporter.
            if (null != mEventsReporter && !TextUtils.isEmpty(logMessage)) {
                mEventsReporter.LogEventSimplifyLogger(simplifyLogger, logMessage);
            }
        }

    }

    /**
     * Gives readable labels to known event ids. Any id not listed yields "UNKNOWN".
     */
    private static String whenLogEvent(int eventID) {
        String whenLogEvent =  "UNKNOWN";
        switch (eventID){

            case 67246965:
                whenLogEvent = "广告位UNIT请求事件";
                break;
            case 67246709:
                whenLogEvent = "广告源请求事件";
                break;
            case 67246197:
                whenLogEvent = "准备广告图片事件";
                break;
            case 67246453:
                whenLogEvent = "广告展示事件";
                break;
            case 67245685:
                whenLogEvent = "广告点击事件";
                break;
            case 84042869:
                whenLogEvent = "广告策略请求事件";
                break;
            case 50475125:
                whenLogEvent = " ";
                break;
            case 50476405:
                whenLogEvent = "";
                break;
            default:
        }
        return whenLogEvent;
    }
}
