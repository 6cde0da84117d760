package org.galvalor.stark.core.bodensee.event;

import org.galvalor.stark.core.AdErrorCode;

/**
 * Strategy request event (84042869): a unit's strategy asked for and the result; take_time runs
 * from this event's creation to setResult.
 */
public class StrategyRequestEvent extends BaseTrackEvent<StrategyRequestEvent> {
    public static final int EVENT_ID = 84042869;
    private final long createTime = System.currentTimeMillis();

    public StrategyRequestEvent(String unitId) {
        super(EVENT_ID, unitId);
    }

    public StrategyRequestEvent setAdInfo(String unitId, String adPositionId) {
        bundle.putString("unit_id", unitId);
        bundle.putString("position_id", adPositionId);
        return this;
    }

    /**
     * The ids the strategy came with.
     */
    public StrategyRequestEvent setStrategyInfo(String sessionId, String strategyId) {
        bundle.putString("session_id", sessionId);
        bundle.putString("strategy_id", strategyId);
        return this;
    }

    public StrategyRequestEvent setResult(AdErrorCode errorCode) {
        bundle.putString("result", errorCode.code);
        bundle.putLong("take_time", System.currentTimeMillis() - createTime);
        return this;
    }
}
