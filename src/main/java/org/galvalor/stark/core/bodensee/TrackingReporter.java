package org.galvalor.stark.core.bodensee;

import android.content.Context;
import android.os.Bundle;

import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.bodensee.event.BaseTrackEvent;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.openapi.StarkParameter;

/**
 * Hands each event to the host's reporter, with the track key and, once StarkSdk.init has run, the
 * app version, channel and product id.
 */
public class TrackingReporter {

    public static void report(Context context, BaseTrackEvent<?> event) {
        Bundle bundle = new Bundle(event.getBundle());
        bundle.putString("track_key", event.getTrackKey());
        StarkParameter parameter = StarkGlobalParameter.getStarkParameter();
        if (parameter != null) {
            bundle.putString("app_version", parameter.getAppVersionName());
            bundle.putString("channel", parameter.getChannelId());
            bundle.putString("product_id", parameter.getProductId());
        }
        StarkEventsReporter.logEvent(context, event.getEventId(), bundle);
    }
}
