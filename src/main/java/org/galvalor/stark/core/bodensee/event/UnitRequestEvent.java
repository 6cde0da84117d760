package org.galvalor.stark.core.bodensee.event;

import org.galvalor.stark.core.AdErrorCode;

/**
 * Unit request event (67246965): a load of an ad unit and its result; take_time runs from this
 * event's creation to setResult.
 */
public class UnitRequestEvent extends BaseTrackEvent<UnitRequestEvent> {
    public static final int EVENT_ID = 67246965;
    private final long createTime = System.currentTimeMillis();

    public UnitRequestEvent(String unitId) {
        super(EVENT_ID, unitId);
    }

    public UnitRequestEvent setAdInfo(String unitId, String adPositionId) {
        bundle.putString("unit_id", unitId);
        bundle.putString("position_id", adPositionId);
        return this;
    }

    public UnitRequestEvent setResult(AdErrorCode errorCode) {
        bundle.putString("result", errorCode.code);
        bundle.putLong("take_time", System.currentTimeMillis() - createTime);
        return this;
    }
}
