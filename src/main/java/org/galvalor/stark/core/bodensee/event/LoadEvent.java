package org.galvalor.stark.core.bodensee.event;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.bodensee.TrackingReporter;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;

/**
 * Source request event (67246709): "stage" is "request" when a source is asked, "result" when it
 * answers. The request time is kept on the parameter, so the result carries the fill take time.
 */
public class LoadEvent extends BaseTrackEvent<LoadEvent> {
    public static final int EVENT_ID = 67246709;

    public LoadEvent(String trackKey) {
        super(EVENT_ID, trackKey);
    }

    public static void trackRequest(BaseAdParameter p) {
        p.mRequestAdTime = System.currentTimeMillis();
        LoadEvent event = new LoadEvent(p.getTrackKey()).putParameter(p).setAdType(p.mStarkAdType);
        event.bundle.putString("stage", "request");
        TrackingReporter.report(StarkGlobalParameter.getStarkContext(), event);
    }

    /**
     * rawCode is the real code when errorCode stands for it (a result after a timeout), else null.
     */
    public LoadEvent setResult(BaseAdParameter p, AdErrorCode errorCode, String rawCode) {
        p.mAdFilledTime = System.currentTimeMillis();
        putParameter(p);
        bundle.putString("stage", "result");
        bundle.putString("result", errorCode.code);
        bundle.putString("raw_code", rawCode);
        bundle.putLong("take_time", p.getAdFillTakeTime());
        return this;
    }

    public LoadEvent setSuccessInfo(BaseStaticNativeAd<?> ad, BaseAdParameter p, AdErrorCode errorCode, String rawCode) {
        bundle.putString("ad_id", ad.mAdId);
        return setResult(p, errorCode, rawCode);
    }

    public LoadEvent setFailureInfo(BaseAdParameter p, AdErrorCode errorCode, String rawCode) {
        return setResult(p, errorCode, rawCode);
    }

    /**
     * 1 loaded, 0 failed.
     */
    public LoadEvent setStatus(int status) {
        bundle.putInt("status", status);
        return this;
    }
}
