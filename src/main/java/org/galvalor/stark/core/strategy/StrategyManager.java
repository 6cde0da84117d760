/*
 * Resolves the AdStrategy for an ad position. Loaders register a default strategy JSON per
 * position through setDefaultStrategy. When the global config turns the advanced strategy on,
 * loadStrategy first asks the strategy server through requestServer and reports the outcome as a
 * StrategyRequestEvent. If that is off or fails, it parses the registered default. The only shared
 * state is the singleton's map of defaults, a ConcurrentHashMap, so registrations and background
 * loads can touch it at the same time.
 */
package org.galvalor.stark.core.strategy;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.galvalor.stark.config.GlobalConfig;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.bodensee.TrackingReporter;
import org.galvalor.stark.core.bodensee.event.StrategyRequestEvent;
import org.galvalor.stark.core.strategy.model.AdStrategy;
import org.galvalor.stark.openapi.StarkParameter;

/**
 * Gives the strategy of an ad position: the strategy server's when the advanced strategy is on and
 * the server answers with a valid one, else the default strategy the loader's options registered.
 */
public class StrategyManager {
    private static final StrategyManager INSTANCE = new StrategyManager();

    /**
     * Default strategy JSON by ad position id; a later registration for the same id replaces the
     * earlier one.
     */
    private final Map<String, String> defaultStrategies = new ConcurrentHashMap<>();

    public static StrategyManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null or empty id or strategy is ignored, so such a call leaves any previous default in
     * place.
     */
    public void setDefaultStrategy(String adPositionId, String strategy) {
        if (!TextUtils.isEmpty(adPositionId) && !TextUtils.isEmpty(strategy)) {
            defaultStrategies.put(adPositionId, strategy);
        }
    }

    /**
     * Runs on a background thread: the server request blocks.
     */
    public AdStrategy loadStrategy(Context context, String adPositionId, String unitId) throws Exception {
        GlobalConfig config = GlobalConfig.getInstance(context);
        AdErrorCode serverError = null;
        if (config.isAdvancedStrategyOn()) {
            AdStrategy strategy = null;
            try {
                // Any failure of the request or of parsing the reply is swallowed here and leaves
                // strategy null, which the next line counts as a server failure.
                strategy = requestServer(context, config.getAdStrategyTimeoutMs(), adPositionId, unitId);
            } catch (Exception e) {
            }
            // A server strategy is used only if it has at least one group with a usable source; a
            // null reply, an HTTP error and an empty strategy all become UPDATE_STRATEGY_FAIL.
            serverError = strategy != null && strategy.isValid() ? null : AdErrorCode.UPDATE_STRATEGY_FAIL;
            StrategyRequestEvent event = new StrategyRequestEvent(unitId).setAdInfo(unitId, adPositionId);
            if (serverError == null) {
                // Session and strategy ids go into the event only on success, since a failed
                // attempt may have no strategy to read them from.
                event.setStrategyInfo(strategy.getSessionId(), strategy.getStrategyId());
            }
            // One event is reported per server attempt, whether it succeeded or not.
            TrackingReporter.report(context, event.setResult(serverError == null ? AdErrorCode.RESULT_0K : serverError));
            if (serverError == null) {
                return strategy;
            }
        }
        // Reached when the advanced strategy is off or the server failed; with no default
        // registered the result is null even after a server failure, so callers must handle null.
        String defaultStrategy = defaultStrategies.get(adPositionId);
        if (TextUtils.isEmpty(defaultStrategy)) {
            return null;
        }
        // A parse error in the default JSON is not caught and leaves loadStrategy through its
        // throws clause; the parsed default is returned even if it has no valid group.
        AdStrategy strategy = AdStrategy.parse(context, defaultStrategy);
        if (serverError != null) {
            // Example: the server answers with no usable group and a default is registered, so the
            // default is returned carrying UPDATE_STRATEGY_FAIL and the caller can tell it is a
            // fallback.
            strategy.errorInfo = new AdStrategy.ErrorInfo(serverError);
        }
        return strategy;
    }

    /**
     * Sends one GET to the configured strategy server and parses its body; returns null on a
     * non-2xx status and throws on network or JSON errors.
     */
    private AdStrategy requestServer(Context context, int timeoutMs, String adPositionId, String unitId) throws Exception {
        StarkParameter parameter = StarkGlobalParameter.getStarkParameter();
        HttpUrl url = HttpUrl.get(parameter.getAdStrategyServerUrl()).newBuilder()
                .addQueryParameter("position_id", adPositionId)
                .addQueryParameter("unit_id", unitId)
                .addQueryParameter("app_version", parameter.getAppVersionName())
                .addQueryParameter("channel", parameter.getChannelId())
                .addQueryParameter("product_id", parameter.getProductId())
                .build();
        // callTimeout bounds the whole call, from connecting to reading the body, by the
        // configured timeout; a new client is built for every request.
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            return AdStrategy.parse(context, response.body().string());
        }
    }
}
