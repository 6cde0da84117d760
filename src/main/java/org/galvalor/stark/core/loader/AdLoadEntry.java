package org.galvalor.stark.core.loader;

import org.galvalor.stark.core.strategy.model.AdSourceInfo;

/**
 * One source being loaded by a parallel loader.
 */
class AdLoadEntry {
    AdSourceInfo adInfo;
    int weight;
    String placementId;
}
