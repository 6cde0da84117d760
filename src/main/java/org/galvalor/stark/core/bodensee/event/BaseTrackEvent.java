package org.galvalor.stark.core.bodensee.event;

import android.os.Bundle;

import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * One event for the host: its id, the track key it belongs to and the values it carries.
 * TrackingReporter adds the app values and hands the bundle to StarkEventsReporter.
 */
public abstract class BaseTrackEvent<E extends BaseTrackEvent<E>> {
    private final int eventId;
    private final String trackKey;
    protected final Bundle bundle = new Bundle();

    protected BaseTrackEvent(int eventId, String trackKey) {
        this.eventId = eventId;
        this.trackKey = trackKey;
    }

    public int getEventId() {
        return eventId;
    }

    public String getTrackKey() {
        return trackKey;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public E setAdType(StarkAdType adType) {
        bundle.putString("ad_type", adType.mKey);
        return self();
    }

    /**
     * The request's ids and source.
     */
    protected E putParameter(BaseAdParameter p) {
        bundle.putString("unit_id", p.mUnitId);
        bundle.putString("position_id", p.mAdPositionId);
        bundle.putString("session_id", p.mSessionId);
        bundle.putString("strategy_id", p.strategyId);
        bundle.putString("placement_id", p.getPlacementId());
        bundle.putString("source", p.sourceTag);
        bundle.putString("class_name", p.mClassName);
        bundle.putInt("weight", p.mWeight);
        return self();
    }

    @SuppressWarnings("unchecked")
    protected E self() {
        return (E) this;
    }
}
