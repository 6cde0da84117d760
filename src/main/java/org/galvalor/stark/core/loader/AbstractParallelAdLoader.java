/*
 * Loads one group of ad sources at the same time and reports a single ad, preferring cached ads
 * and higher-weight sources. load first checks the cache for the first source's weight. If nothing
 * is there, loadAds filters the sources into entries on a background thread, and dispatchEntries,
 * back on the UI thread, starts one AdDispatcher request per entry. Each request's result is
 * posted to the main looper, so onEntryLoaded, onEntryFailed and the TimeoutHandler all change the
 * shared flags, pendingCount and failedWeights on one thread. Whichever path reports a result sets
 * finished and clears the listener after its one callback.
 */
package org.galvalor.stark.core.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.core.cache.AdCache;
import org.galvalor.stark.core.dispatcher.AdDispatcher;
import org.galvalor.stark.core.strategy.model.AdSourceInfo;
import org.galvalor.stark.core.strategy.util.AdCacheTypeUtils;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.core.wrapperads.CustomEventWrapperAdListener;

/**
 * 同时加载多个广告，
 * 都返回后返回权重最大同时返回的广告
 */
public abstract class AbstractParallelAdLoader<AdOption extends AdOptions> extends BaseAdLoader {

    /**
     * Weights of entries that failed, kept in ascending order by addFailedWeight.
     */
    private List<Integer> failedWeights;
    /**
     * Copy of the sources passed to the latest load; its first and last weights seed topWeight and
     * lowestWeight.
     */
    private List<AdSourceInfo> adInfos;
    /**
     * Entries actually requested by the latest dispatch; isEntryAllowed compares an entry's
     * position in this list.
     */
    private List<AdLoadEntry> entries;
    /**
     * Requests still outstanding; created per dispatch with the entry count and decremented by
     * each success or failure callback.
     */
    private AtomicInteger pendingCount;
    /**
     * Set once a result is reported, by a timeout, or by reset; later callbacks and the background
     * continuation then stop early.
     */
    private boolean finished;
    /**
     * True from scheduling the background entry build until its UI-thread continuation runs.
     */
    private boolean requesting;
    /**
     * True from the start of the entry requests until a result is reported or reset is called.
     */
    private boolean loading;

    /**
     * Weight that ends the wait at once: the first source's weight in load, replaced by the first
     * entry's weight once entries are dispatched.
     */
    private int topWeight;
    /**
     * Weight of the last source; when no entries remain, the cache is asked for an ad of this
     * weight.
     */
    private int lowestWeight;

    private AdRequestConfig requestConfig;

    private AdLoadListener2 listener;
    /**
     * Set by the timeout; onEntryLoaded then only caches ads that arrive later.
     */
    private boolean timedOut;
    /**
     * Posts the bestWaitingTime deadline on the main looper; every path that reports a result
     * removes its pending messages.
     */
    private TimeoutHandler timeoutHandler;
    /**
     * Moves dispatcher callbacks onto the main looper, where the timeout also runs, so loader
     * state is changed from one thread.
     */
    private Handler mainHandler;

    protected AdOption adOptions;
    protected String unitId;
    protected String adPositionId;
    protected Context context;

    /**
     * Builds the per-source request parameters; loadEntry fills in the ad type when the result
     * leaves it null.
     */
    public abstract BaseAdParameter createAdParameter(AdRequestConfig requestConfig, AdSourceInfo ads);

    /**
     * Cache shared by the whole flow: looked up before loading, filled by each loaded ad, and read
     * for the best ad when reporting.
     */
    public abstract AdCache<BaseStaticaAdsWrapper> getCache();

    /**
     * The listener is not set here; setListener must be called before load for any result to be
     * delivered.
     */
    public AbstractParallelAdLoader(Context context, AdOption adOptions, AdRequestConfig requestConfig) {
        failedWeights = new ArrayList<>();
        timeoutHandler = new TimeoutHandler();

        this.context = context;
        this.unitId = requestConfig.unitId;
        this.adPositionId = requestConfig.adPositionId;
        this.adOptions = adOptions;
        this.requestConfig = requestConfig;
        adInfos = new ArrayList<>(5);
        entries = new ArrayList<>(5);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Either reports a cached top-weight ad at once, reports NETWORK_INVALID_PARAMETER for no
     * sources, or starts the parallel requests. A call while isLoading is true is ignored.
     */
    public void load(List<AdSourceInfo> ads) {
        prepare(ads);

        if (isLoading()) {
            Log.d("Stark.AbstractParallelAdLoderWorker", "isLoading, load() just called for once");
            return;
        }
        // A new load starts unfinished, also after an earlier load ended or reset().
        finished = false;
        timedOut = false;

        if (ads == null || ads.isEmpty()) {
            if (listener != null) {
                listener.onAdFailed(AdErrorCode.NETWORK_INVALID_PARAMETER);
                listener = null;
            }
        } else {
            adInfos.clear();
            adInfos.addAll(ads);
            final int size = adInfos.size();
            // The first source is taken as the top one and the last as the lowest; with a single
            // source both are the same weight.
            topWeight = adInfos.get(0).getWeight();
            lowestWeight = adInfos.get(size - 1).getWeight();

            // A cached ad of the top weight cannot be beaten, so the load ends without any
            // request.
            BaseStaticaAdsWrapper topAds = getCache().getAd(adPositionId, topWeight);
            if (topAds != null) {
                finished = true;
                if (listener != null) {
                    listener.onAdLoaded(topAds);
                    listener = null;
                }
            } else {
                loadAds(adInfos);
            }
        }
    }

    /**
     * Builds the entry list off the main thread, since it reads the cache and the candidate types
     * for every source, then hands it to dispatchEntries on the UI thread.
     */
    private void loadAds(final List<AdSourceInfo> ads) {
        Task.call(new Callable<List<AdLoadEntry>>() {
            @Override
            public List<AdLoadEntry> call() throws Exception {
                List<AdLoadEntry> result = new ArrayList<AdLoadEntry>();
                List<SingleAdsInfo> candidateAds = getCandidateAds();
                int size = ads.size();
                HashMap<String, AdSourceInfo> singletonsMap = new HashMap<String, AdSourceInfo>();
                for (int i = 0; i < size; i++) {
                    AdSourceInfo source = ads.get(i);
                    String placementId = source.getPlacementId();
                    int weight = source.getWeight();
                    // Stops at the first source whose weight is already cached, leaving out that
                    // source and every later one; with weights 100, 80, 60 and an ad of 80 cached,
                    // only 100 is requested.
                    if (getCache().hasAdOfWeight(adPositionId, weight)) {
                        break;
                    }

                    // A source matching an ad already cached for this position, or a game cache
                    // type from the options, is skipped, but later sources are still checked.
                    if (AdCacheTypeUtils.containsAdSource(candidateAds, source)) {
                        continue;
                    }

                    String sampleClass = source.getSampleClassName();

                    Singleton.SingletonType type = Singleton.getSingletonType(sampleClass);
                    // For SINGLETON classes only the first source of each sample class is
                    // requested.
                    if (type == Singleton.SingletonType.SINGLETON) {
                        if (!singletonsMap.containsKey(sampleClass)) {
                            final AdLoadEntry entry = new AdLoadEntry();
                            entry.adInfo = source;
                            entry.weight = weight;
                            entry.placementId = placementId;

                            result.add(entry);

                            singletonsMap.put(sampleClass, source);
                        }
                    } else if (type == Singleton.SingletonType.SINGLETON_SAME_PID) {
                        // For SINGLETON_SAME_PID a source is requested unless both its sample
                        // class and its placement ID were already recorded; both go into the same
                        // map as keys.
                        if (!singletonsMap.containsKey(sampleClass)
                                || !singletonsMap.containsKey(placementId)) {
                            final AdLoadEntry entry = new AdLoadEntry();
                            entry.adInfo = source;
                            entry.weight = weight;
                            entry.placementId = placementId;

                            result.add(entry);

                            singletonsMap.put(sampleClass, source);
                            singletonsMap.put(placementId, source);
                        }
                    } else {
                        // Any other singleton type has no limit, so every remaining source becomes
                        // an entry.
                        final AdLoadEntry entry = new AdLoadEntry();
                        entry.adInfo = source;
                        entry.weight = weight;
                        entry.placementId = placementId;

                        result.add(entry);
                    }
                }
                singletonsMap.clear();

                return result;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<AdLoadEntry>, Boolean>() {
            @Override
            public Boolean then(Task<List<AdLoadEntry>> task) throws Exception {
                // The build is over whatever happens next, so isLoading no longer counts it.
                requesting = false;
                // 终态，不再处理
                if (finished) {
                    return true;
                }
                // A failed background task yields a null result, which dispatchEntries treats like
                // an empty list.
                List<AdLoadEntry> result = task != null ? task.getResult() : null;
                dispatchEntries(result);
                return true;
            }

        }, Task.UI_THREAD_EXECUTOR).makeVoid();

        // Set after scheduling; the continuation that clears it runs later on the UI thread.
        requesting = true;
    }

    /**
     * Starts one request per entry, or ends the load at once when no entries are left.
     */
    private void dispatchEntries(List<AdLoadEntry> result) {
        entries.clear();
        if (result != null) {
            entries.addAll(result);
        }

        if (entries.isEmpty()) {
            // With nothing to request, the load falls back to a cached ad of the lowest weight;
            // without one, ALREADY_CACHE_AD_TYPE is reported.
            BaseStaticaAdsWrapper cached = getCache().getAd(adPositionId, lowestWeight);
            finished = true;
            if (cached != null) {
                if (listener != null) {
                    listener.onAdLoaded(cached);
                    listener = null;
                }
            } else {
                if (listener != null) {
                    listener.onAdFailed(AdErrorCode.ALREADY_CACHE_AD_TYPE);
                    listener = null;
                }
            }
        } else {
            final int size = entries.size();
            pendingCount = new AtomicInteger(size);

            // Filtering may drop the first source, so the top weight is taken again from the first
            // entry.
            topWeight = entries.get(0).adInfo.getWeight();

            // requestType comes from the sequential loader; at 0 no timeout is scheduled and the
            // load waits for every entry.
            if (requestConfig.requestType > 0) {
                timeoutHandler.sendEmptyMessageDelayed(0, requestConfig.bestWaitingTime);
            }

            loading = true;
            for (int i = 0; i < size; i++) {
                AdLoadEntry adLoadEntry = entries.get(i);
                if (adLoadEntry != null) {
                    loadEntry(adLoadEntry);
                }
            }
        }
    }

    /**
     * The ad is cached before any check, so ads that arrive after the result or the timeout stay
     * available for later loads.
     */
    private void onEntryLoaded(AdLoadEntry entry, BaseStaticaAdsWrapper ads) {
        int count = pendingCount.decrementAndGet();

        // add to cache
        getCache().putAd(adPositionId, entry.placementId, ads);

        if (finished || timedOut) {
            // DO NOTHING
            return;
        }

        // The last outstanding entry reports the best cached ad.
        if (count <= 0) {
            notifyResult();
            return;
        } else {
            // 顶级缓存
            if (entry.weight == topWeight || isEntryAllowed(entry)) {
                finished = true;
                loading = false;
                timeoutHandler.removeCallbacksAndMessages(null);
                if (listener != null) {
                    BaseStaticaAdsWrapper cached = getCache().getBestAd(adPositionId);
                    if (cached != null) {
                        if (listener != null) {
                            listener.onAdLoaded(cached);
                            listener = null;
                        }
                    }
                }
            } else {
                // Otherwise a top-weight ad already in the cache may still end the wait.
                tryLoadFromCache();
            }
        }

    }

    /**
     * 尝试从广告位缓存中读取
     */
    private boolean tryLoadFromCache() {
        boolean result = false;
        // Takes the cached ad out rather than just reading it; the method returns true only when
        // this ended the load.
        final BaseStaticaAdsWrapper cached = getCache().pollAd(adPositionId, topWeight);
        if (cached != null) {
            result = true;
            finished = true;
            loading = false;
            timeoutHandler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onAdLoaded(cached);
                listener = null;
            } else {
                // Without a listener the taken ad is put back so it stays cached.
                getCache().putAd(adPositionId, cached.getPlacementId(), cached);
            }
        }
        return result;
    }

    /**
     * Ends the load when a top-weight ad is cached, or reports the final result when this was the
     * last outstanding entry.
     */
    private void onEntryFailed(AdLoadEntry entry, AdErrorCode errorCode) {
        int count = pendingCount.decrementAndGet();
        if (finished) {
            // just return;
        } else {
            // Records the failure so isEntryAllowed can admit lower entries that succeed later.
            addFailedWeight(entry.weight);
            boolean isCached = tryLoadFromCache();
            // Only the last outstanding callback triggers the final report, and only if the cache
            // poll did not already end the load.
            if (count <= 0 && !isCached) {
                onAllEntriesFailed();
            }
        }
    }

    private void onAllEntriesFailed() {
        notifyResult();
    }

    /**
     * Counts the failed weights above the entry's weight. The entry is allowed only when its index
     * in entries equals that count, that is when every entry before it has failed. For example,
     * with failures [60, 100] and an entry of weight 80, the count is 1, so entries[1] qualifies.
     * With no failures it returns false.
     */
    private boolean isEntryAllowed(AdLoadEntry entry) {
        int failedCount = failedWeights.size();
        if (failedCount > 0) {
            int index = -1;
            int size = failedWeights.size();
            for (int i = 0; i < size; i++) {
                int weight = failedWeights.get(i);
                if (weight > entry.weight) {
                    // The list is ascending, so every weight from i on is greater and size - i
                    // counts them.
                    index = size - i;
                    break;
                }
            }
            if (index == -1) {
                return false;
            }

            int indexOfEntry = entries.indexOf(entry);
            if (indexOfEntry == index) {
                return true;
            }
        }

        return false;
    }

    private void addFailedWeight(Integer weight) {
        failedWeights.add(weight);
        // Sorting after every add keeps the ascending order that isEntryAllowed relies on.
        Collections.sort(failedWeights);
    }

    private void loadEntry(final AdLoadEntry entry) {
        final BaseAdParameter adParameters = createAdParameter(requestConfig, entry.adInfo);
        // The source's ad type is used only when the parameter has none.
        if (adParameters.mStarkAdType == null) {
            adParameters.mStarkAdType = entry.adInfo.getAdType();
        }
        AdDispatcher.loadAd(context, adParameters, new CustomEventWrapperAdListener() {
            @Override
            public void onAdLoaded(final BaseStaticaAdsWrapper ads) {
                // Posted to the main looper so the handlers run on the thread that owns the loader
                // state.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onEntryLoaded(entry, ads);
                    }
                });
            }

            @Override
            public void onAdFailed(final AdErrorCode errorCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onEntryFailed(entry, errorCode);
                    }
                });
            }
        });
    }

    /**
     * True during the background build or the parallel requests; load ignores calls while it
     * holds.
     */
    public boolean isLoading() {
        return loading || requesting;
    }

    /**
     * Ends the current load with no callback: finished makes pending callbacks and the build
     * continuation return early, and the listener is dropped. failedWeights is cleared only here.
     */
    public void reset() {
        requesting = false;
        loading = false;
        finished = true;
        failedWeights.clear();
        listener = null;
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    public void setListener(AdLoadListener2 listener) {
        this.listener = listener;
    }

    /**
     * Final report after all entries are done or time runs out: delivers the best cached ad, or
     * NETWORK_NO_FILL when the cache has none.
     */
    private void notifyResult() {
        loading = false;
        finished = true;
        timeoutHandler.removeCallbacksAndMessages(null);
        if (listener != null) {
            BaseStaticaAdsWrapper cached = getCache().getBestAd(adPositionId);
            if (cached != null) {
                if (listener != null) {
                    listener.onAdLoaded(cached);
                    listener = null;
                }
            } else {
                if (listener != null) {
                    listener.onAdFailed(AdErrorCode.NETWORK_NO_FILL);
                    listener = null;
                }
            }
        }
    }

    /**
     * Only one message is ever sent, so any message counts as the deadline.
     */
    class TimeoutHandler extends Handler {

        public TimeoutHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Marks the timeout so successes arriving later only fill the cache.
            timedOut = true;
            notifyResult();
        }
    }

    /**
     * Collects the ad types already cached for this position plus the game cache types from the
     * options; loadAds skips sources matching any of them.
     */
    private List<SingleAdsInfo> getCandidateAds() {
        List<SingleAdsInfo> activeCacheAds = AdCacheTypeUtils
                .toSingleAdsInfos(getCache().getCachedAds(adPositionId));
        final List<? extends SingleAdsInfo> gameCache = adOptions.getGameAdCacheType();

        List<SingleAdsInfo> candidateAds = new ArrayList<SingleAdsInfo>();
        if (activeCacheAds != null && !activeCacheAds.isEmpty()) {
            candidateAds.addAll(activeCacheAds);
        }

        if (gameCache != null && !gameCache.isEmpty()) {
            candidateAds.addAll(gameCache);
        }

        return candidateAds;
    }

    /**
     * Called by load before anything else and does nothing.
     */
    private void prepare(List<AdSourceInfo> adInfos) {
    }
}
