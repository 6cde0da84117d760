/*
 * Works through a strategy's groups of ad sources one group at a time, handing each group to a
 * parallel loader made by createLoader. onStrategyLoaded copies the strategy IDs into the shared
 * requestConfig, sets its requestType and loads group 0. A group's failure resets that loader and
 * moves on to the next, and the last group's error goes to the listener. The same requestConfig
 * object is passed to every parallel loader, so each one sees the groupIndex set in loadGroup.
 */
package org.galvalor.stark.core.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.strategy.model.AdSourceInfo;
import org.galvalor.stark.core.strategy.model.AdStrategy;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

/**
 * 顺序加载广告，逐级降级，每级可以并行加载多个广告
 */
public abstract class AbstractSequentialAdLoader<AdOption extends AdOptions> extends BaseAdLoader {

    /**
     * Source groups in strategy order; group 0 is tried first.
     */
    private List<List<AdSourceInfo>> groups;
    /**
     * Position of the group being loaded, advanced on each failure.
     */
    private int index;

    /**
     * Parallel loader of the current group; reset before moving on so its late callbacks are
     * dropped.
     */
    private AbstractParallelAdLoader currentLoader;
    private AdLoadListener2 listener;
    private AdRequestConfig requestConfig;
    /**
     * True from the first group start until a result or the last failure is reported.
     */
    private boolean loading;

    public AbstractSequentialAdLoader(Context context, AdOption adOptions,
                                      AdRequestConfig requestConfig) {
        this.context = context;
        this.unitId = requestConfig.unitId;
        this.adPositionId = requestConfig.adPositionId;
        this.requestConfig = requestConfig;

        this.adOptions = adOptions;
        groups = new ArrayList<>(5);
    }

    protected Context context;

    protected String unitId;

    protected String adPositionId;

    protected AdOption adOptions;

    /**
     * Ignored while a load runs. A missing or empty strategy is reported as
     * NETWORK_INVALID_PARAMETER without starting a load.
     */
    public void onStrategyLoaded(AdStrategy strategy) {
        if (isLoading()) {
            return;
        }

        if (strategy == null || strategy.getAdGroups() == null || strategy.getAdGroups().isEmpty()) {
            if (listener != null) {
                listener.onAdFailed(AdErrorCode.NETWORK_INVALID_PARAMETER);
                listener = null;
            }
        } else {
            requestConfig.sessionId = strategy.getSessionId();
            requestConfig.strategyId = strategy.getStrategyId();
            requestConfig.polarisStrategyId = strategy.getPolarisStrategyId();

            groups.clear();
            groups.addAll(strategy.getAdGroups());
            index = 0;

            updateRequestType();

            loadGroup(0);
        }
    }

    /**
     * Called by the current group's loader on failure; the error finally reported is the one from
     * the last group.
     */
    private void onSubLoaderFailed(AdErrorCode errorCode) {
        // releaseResourcs current loader;
        if (currentLoader != null) {
            currentLoader.reset();
        }

        index++;
        if (groups.size() > index) {
            loadGroup(index);
        } else {
            loading = false;
            if (listener != null) {
                listener.onAdFailed(errorCode);
                listener = null;
            }
        }
    }

    private void loadGroup(int i) {
        List<AdSourceInfo> group = groups.get(i);

        // groupIndex holds the next group's number, or -1 for the last group; with three groups,
        // groups 0, 1 and 2 get 1, 2 and -1.
        if (groups.size() > i + 1) {
            requestConfig.groupIndex = i + 1;
        } else {
            // 表示是最后一组
            requestConfig.groupIndex = -1;
        }

        // A new parallel loader per group, since each keeps its own flags and entry state.
        currentLoader = createLoader(context, requestConfig, adOptions);
        currentLoader.setListener(new AdLoadListener2() {
            @Override
            public void onAdLoaded(BaseStaticaAdsWrapper ads) {
                loading = false;
                if (listener != null) {
                    listener.onAdLoaded(ads);
                    listener = null;
                }
            }

            @Override
            public void onAdFailed(AdErrorCode errorCode) {
                onSubLoaderFailed(errorCode);
            }
        });
        // Set before load, which may call back at once with a cached ad or a failure and clear it
        // again.
        loading = true;
        currentLoader.load(group);
    }

    public void setListener(AdLoadListener2 listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Resetting the current loader also clears its listener, so it cannot start another group
     * afterwards.
     */
    public void reset() {
        loading = false;
        listener = null;
        if (currentLoader != null) {
            currentLoader.reset();
        }
    }

    public abstract AbstractParallelAdLoader createLoader(Context context,
                                                          AdRequestConfig requestConfig, AdOption adOptions);

    /**
     * requestType is 1 for a single group, 2 when any of several groups holds more than one
     * source, and 0 when several groups each hold one source; group sizes 1, 3, 1 give 2. The
     * parallel loader schedules its timeout only when the value is above 0.
     */
    private void updateRequestType() {
        if (groups == null || groups.isEmpty()) {
            return;
        }

        final int size = groups.size();

        if (size == 1) {
            requestConfig.requestType = 1;
        } else {
            for (int i = 0; i < size; i++) {
                List<AdSourceInfo> group = groups.get(i);
                if (group.size() > 1) {
                    requestConfig.requestType = 2;
                    return;
                }
            }
            requestConfig.requestType = 0;
        }
    }

}
