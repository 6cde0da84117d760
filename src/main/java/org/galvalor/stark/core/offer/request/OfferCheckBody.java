/*
 * Serializes a list of offer ids into a FlatBuffers request and posts it to the "check" endpoint.
 * The bytes are written out through the shared helper's media type and writeBody.
 */
package org.galvalor.stark.core.offer.request;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;

import okio.BufferedSink;

import com.google.flatbuffers.FlatBufferBuilder;

import org.galvalor.stark.core.offer.OfferRequestHelper;
import org.galvalor.stark.core.offer.model.OfferIdEncoder;

public class OfferCheckBody extends ms.cz.a_2 {

    private ArrayList<String> ids;

    public OfferCheckBody(ArrayList<String> ids) {
        this.ids = ids;
    }



    @Override
    public MediaType contentType() {
        return OfferRequestHelper.MEDIA_TYPE;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A null or empty list writes no bytes at all.
        if (ids == null || ids.isEmpty()) return;
        FlatBufferBuilder builder = new FlatBufferBuilder();

        int[] idOffsets = new int[ids.size()];


        // FlatBuffers needs every string finished before the vector that refers to it, so all
        // strings are created first.
        for (int i = 0; i < ids.size(); i++) {
            idOffsets[i] = builder.createString(ids.get(i));
        }

        int idsOffset = OfferIdEncoder.createIdsVector(builder, idOffsets);
        int request = OfferIdEncoder.createRequest(builder, idsOffset);
        // The buffer must be finished before writeBody reads it.
        builder.finish(request);

        OfferRequestHelper.writeBody(builder, sink);
    }

    @Override
    public String getServerUrl() {
        return OfferRequestHelper.getBaseUrl() + "check";
    }

    @Override
    public String getModuleName() {
        return "ad_offer_check_element";
    }
}
