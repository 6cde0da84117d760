package org.galvalor.stark.core.offer.request;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;

import okio.BufferedSink;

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
        // Null or empty ids write no bytes, so the request goes out with an empty body.
        if (ids == null || ids.isEmpty()) return;
        ms.u.a_2 builder = new ms.u.a_2();

        int[] __oids = new int[ids.size()];


        // Each id string is added to the builder before the vector that refers to it. The offsets
        // keep the order of ids.
        for (int i = 0; i < ids.size(); i++) {
            __oids[i] = builder.a(ids.get(i));
        }

        int __v2 = OfferIdEncoder.createIdsVector(builder, __oids);
        int v2 = OfferIdEncoder.createRequest(builder, __v2);
        builder.h(v2);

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
