/*
 * A strategy plus result and error codes; both codes start as UPDATE_STRATEGY_FAIL until something
 * sets them.
 */
package org.galvalor.stark.core.loader;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.strategy.model.AdStrategy;

public class StrategyResult {
    public AdStrategy strategy;
    public AdErrorCode resultCode = AdErrorCode.UPDATE_STRATEGY_FAIL;
    public AdErrorCode errorCode = AdErrorCode.UPDATE_STRATEGY_FAIL;
}
