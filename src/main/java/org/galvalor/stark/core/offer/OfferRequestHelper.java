package org.galvalor.stark.core.offer;

import com.google.flatbuffers.FlatBufferBuilder;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;

import org.galvalor.stark.config.GlobalConfig;
import org.galvalor.stark.core.StarkGlobalParameter;

/**
 * Sends the offer collect check and upload (flatbuffers bodies) to the collect server.
 */
public class OfferRequestHelper {

    public static final MediaType MEDIA_TYPE = MediaType.get("application/octet-stream");

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * The collect server URL from "offer.c.url", ending in "/" so "check" and "upload" can follow.
     */
    public static String getBaseUrl() {
        String url = GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext()).getOfferCollectURL();
        return url.endsWith("/") ? url : url + "/";
    }

    public static void writeBody(FlatBufferBuilder builder, BufferedSink sink) throws IOException {
        sink.write(builder.sizedByteArray());
    }

    /**
     * The bytes go on the wire as the builder made them, so there is nothing to undo.
     */
    public static void decode(byte[] bytes) {
    }

    /**
     * Posts the body to its server URL and returns what the parser makes of the answer, or null
     * when no answer came.
     */
    public static <T> T send(ms.cz.a_2 body, ms.da.a_2<T> parser) {
        Request request = new Request.Builder().url(body.getServerUrl()).post(body).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            return parser.parser(response).a();
        } catch (IOException e) {
            return null;
        }
    }
}
