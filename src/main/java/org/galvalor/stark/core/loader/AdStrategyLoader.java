/*
 * Fetches the ad strategy for a position and unit through StrategyManager on a background thread
 * and reports it on the UI thread through a StrategyListener. requestStrategy sets requesting when
 * the background work starts, and its UI continuation clears it, so isLoading covers that span.
 * reset clears the callback, so a result still in flight is dropped.
 */
package org.galvalor.stark.core.loader;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.strategy.StrategyManager;
import org.galvalor.stark.core.strategy.model.AdStrategy;

public class AdStrategyLoader {

    private Context context;
    private StrategyManager strategyManager;
    private boolean requesting;
    private StrategyListener callback;

    public AdStrategyLoader(Context context) {
        this.context = context;
        strategyManager = StrategyManager.getInstance();
    }

    public void setCallback(StrategyListener callback) {
        this.callback = callback;
    }

    public boolean isLoading() {
        return this.requesting;
    }

    /**
     * Loads on a background thread and calls back on the UI thread. A strategy that is missing,
     * invalid or throws leaves result.strategy null and goes to onStrategyFailed with resultCode,
     * which is UPDATE_STRATEGY_FAIL then.
     */
    public void requestStrategy(String adPositionId, String unitId) {
        Task.call(new Callable<StrategyResult>() {
            public StrategyResult call() throws Exception {
                StrategyResult result = new StrategyResult();
                // Set inside the background task, so isLoading reads false until the task has
                // started.
                requesting = true;

                try {
                    AdStrategy strategy = strategyManager.loadStrategy(context, adPositionId, unitId);
                    // A valid strategy fills result.strategy, while an invalid one gets
                    // UPDATE_STRATEGY_FAIL; in both cases errorCode mirrors the strategy's
                    // errorInfo or is RESULT_0K.
                    if (strategy != null) {
                        if (strategy.isValid()) {
                            result.strategy = strategy;
                            result.resultCode = AdErrorCode.RESULT_0K;
                        } else {
                            result.resultCode = AdErrorCode.UPDATE_STRATEGY_FAIL;
                        }

                        if (strategy.errorInfo == null) {
                            result.errorCode = AdErrorCode.RESULT_0K;
                        } else {
                            result.errorCode = strategy.errorInfo.getErrorCode();
                        }
                    }
                } catch (Exception e) {
                }

                return result;
            }


        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<StrategyResult, Object>() {

            // Branches only on result.strategy: non-null means loaded, and null means failed with
            // the code stored in the result.
            public Object then(Task<StrategyResult> task) throws Exception {
                requesting = false;
                // A null task sends no callback at all.
                if (task != null) {
                    StrategyResult result = task.getResult();
                    if (result != null) {
                        if (result.strategy != null) {
                            if (callback != null) {
                                callback.onStrategyLoaded(result);
                            }
                        } else {
                            if (callback != null) {
                                callback.onStrategyFailed(result.resultCode);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onStrategyFailed(AdErrorCode.UPDATE_STRATEGY_FAIL);
                        }
                    }
                }
                return false;
            }
        }, Task.UI_THREAD_EXECUTOR).makeVoid();

    }

    public void reset() {
        requesting = false;
        callback = null;
    }

    /**
     * Receiver of requestStrategy results, called on the UI thread.
     */
    public static interface StrategyListener {
        public void onStrategyLoaded(StrategyResult loadResult);

        public void onStrategyFailed(AdErrorCode errorCode);
    }

}
