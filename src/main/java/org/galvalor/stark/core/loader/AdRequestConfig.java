/*
 * Holds one unit request's settings. fillParameter copies them, together with the source's adapter
 * class, echelon place, weight and tracking lists, onto each source's request parameter, and the
 * copy is returned for chaining.
 */
package org.galvalor.stark.core.loader;

import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.strategy.model.AdSourceInfo;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * One unit request: ids from the caller and the strategy, timings from the remote config. Shared by
 * the sequential loader and each group's parallel loader.
 */
public class AdRequestConfig {
    public String unitId;
    public String adPositionId;
    public String sessionId;
    public String strategyId;
    public String polarisStrategyId;
    public int groupIndex;
    public int requestType;
    public boolean shouldPrepareBanner;
    public boolean shouldPrepareIcon;
    public long bestWaitingTime;
    public long timeout;
    /**
     * This defaults to 1 and is copied unchanged into every parameter.
     */
    public int requestCount = 1;

    /**
     * Fills a source's request parameter from the request and the source.
     */
    public <P extends BaseAdParameter> P fillParameter(P adParameter, AdSourceInfo ads, StarkAdType adType) {
        // The request-wide values come first, so every source in one request gets the same ids,
        // flags and timings.
        adParameter.mAdPositionId = adPositionId;
        adParameter.mUnitId = unitId;
        adParameter.mSessionId = sessionId;
        adParameter.strategyId = strategyId;
        adParameter.mPolarisStrategyId = polarisStrategyId;
        adParameter.requestType = requestType;
        adParameter.shouldPrepareBanner = shouldPrepareBanner;
        adParameter.shouldPrepareIcon = shouldPrepareIcon;
        adParameter.mBestWaitingTime = bestWaitingTime;
        adParameter.mTimeout = timeout;
        adParameter.mRequestCount = requestCount;
        // The source-specific values follow: the adapter class to create and its data, its place
        // in the echelon, and the weight that putParameter reports.
        adParameter.mClassData = ads.getClassData();
        adParameter.mClassName = ads.getClassName();
        adParameter.echelonLevel = ads.getEchelonLevel();
        adParameter.indexInEchelon = ads.getIndexInEchelon();
        adParameter.mWeight = ads.getWeight();
        adParameter.sampleClassName = ads.getSampleClassName();
        adParameter.mStarkAdType = adType;
        adParameter.clickTracking = ads.getClickTracking();
        adParameter.impressionTacking = ads.getImpressionTracking();
        adParameter.noFillingTacking = ads.getNoFillTracking();
        // Expiry is looked up by the sample class name, not the adapter class name, so sources
        // sharing a sample class share one expiry time.
        adParameter.mEexpireTime = StarkRemoteConfig.getSourceExpriedTime(ads.getSampleClassName());
        // The same object is returned, typed as the caller's parameter kind, so calls can be
        // chained.
        return adParameter;
    }
}
