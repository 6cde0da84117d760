/*
 * A single shared instance talks to the offer server through one OkHttpClient. loadOffers posts
 * the position, session, app and refresh fields as JSON and turns the answer into an OfferResult,
 * mapping each failure to an error code. reportImpression posts the same fields without refresh
 * and ignores the outcome. Both calls use execute(), so they block the calling thread until the
 * exchange ends and belong off the main thread.
 */
package org.galvalor.stark.core.offer;

import android.content.Context;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.offer.model.OfferResult;
import org.galvalor.stark.openapi.StarkParameter;

/**
 * Loads Athena offers from the offer server (getAdOfferServerUrl) and reports their impressions
 * to it ("/impression" after that URL), as JSON over HTTP.
 */
public class OfferManager {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OfferManager INSTANCE = new OfferManager();

    private final OkHttpClient client = new OkHttpClient();

    public static OfferManager getInstance() {
        return INSTANCE;
    }

    public OfferResult loadOffers(Context context, String positionId, String sessionId, boolean refresh) {
        StarkParameter parameter = StarkGlobalParameter.getStarkParameter();
        String body;
        try {
            body = request(parameter, positionId, sessionId).put("refresh", refresh).toString();
        } catch (JSONException e) {
            return OfferResult.failed(AdErrorCode.UPDATE_OFFER_FAIL);
        }
        Request request = new Request.Builder().url(parameter.getAdOfferServerUrl())
                .post(RequestBody.create(body, JSON)).build();
        // try-with-resources closes the response. A non-2xx status gives UPDATE_OFFER_FAIL_SERVER,
        // and a body that is not JSON or lacks what OfferResult.fromJson needs gives
        // UPDATE_OFFER_FAIL_PARSE. A network failure gives UPDATE_OFFER_FAIL.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return OfferResult.failed(AdErrorCode.UPDATE_OFFER_FAIL_SERVER);
            }
            return OfferResult.fromJson(new JSONObject(response.body().string()));
        } catch (JSONException e) {
            return OfferResult.failed(AdErrorCode.UPDATE_OFFER_FAIL_PARSE);
        } catch (IOException e) {
            return OfferResult.failed(AdErrorCode.UPDATE_OFFER_FAIL);
        }
    }

    public void reportImpression(Context context, String positionId, String sessionId) {
        StarkParameter parameter = StarkGlobalParameter.getStarkParameter();
        try {
            String body = request(parameter, positionId, sessionId).toString();
            Request request = new Request.Builder().url(parameter.getAdOfferServerUrl() + "/impression")
                    .post(RequestBody.create(body, JSON)).build();
            // The response is closed at once to free the connection; its status is not checked,
            // and any JSON or IO error is swallowed.
            client.newCall(request).execute().close();
        } catch (JSONException | IOException e) {
        }
    }

    /**
     * Fields shared by both requests; loadOffers adds refresh on top.
     */
    private static JSONObject request(StarkParameter parameter, String positionId, String sessionId) throws JSONException {
        return new JSONObject()
                .put("position_id", positionId)
                .put("session_id", sessionId)
                .put("app_version", parameter.getAppVersionName())
                .put("channel_id", parameter.getChannelId())
                .put("product_id", parameter.getProductId());
    }
}
