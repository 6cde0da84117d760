/*
 * Builds the prepare image event, which AdLoaderFactory sends after a native ad's image preload
 * either succeeds or fails.
 */
package org.galvalor.stark.core.bodensee.event;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdParameter;

/**
 * Prepare image event (67246197): icon/main image preloaded before delivery; take_time runs from
 * fill to the images' result.
 */
public class PrepareImageEvent extends BaseTrackEvent<PrepareImageEvent> {
    public static final int EVENT_ID = 67246197;

    public PrepareImageEvent(String trackKey) {
        super(EVENT_ID, trackKey);
    }

    public PrepareImageEvent setAdInfo(BaseAdParameter p, String adId) {
        // The prepare time is stamped before the take time is read, because the take time is
        // derived from it.
        p.mPrepareImageTime = System.currentTimeMillis();
        putParameter(p);
        bundle.putString("ad_id", adId);
        bundle.putLong("take_time", p.getPrepareImageTakeTime());
        return this;
    }

    /**
     * AdLoaderFactory passes RESULT_0K when the images were cached and IMAGE_PREPARE_FAIL when the
     * preload failed.
     */
    public PrepareImageEvent setResult(AdErrorCode errorCode) {
        bundle.putString("result", errorCode.code);
        return this;
    }
}
