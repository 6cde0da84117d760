package org.galvalor.stark.core.offer.request;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;

import okio.BufferedSink;

import org.galvalor.stark.core.offer.OfferRequestHelper;
import org.galvalor.stark.core.uploadoffer.model.OfferUploadItem;
import org.galvalor.stark.core.offer.model.OfferUploadItemEncoder;
import org.galvalor.stark.core.offer.model.OfferUploadListEncoder;

public class OfferUploadBody extends ms.cz.a_2 {

    private ArrayList<OfferUploadItem> items;

    public OfferUploadBody(ArrayList<OfferUploadItem> items) {
        this.items = items;
    }



    @Override
    public MediaType contentType() {
        return OfferRequestHelper.MEDIA_TYPE;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        // Null items write no bytes, as in OfferCheckBody; an empty list still produces a request
        // body.
        if (items == null) return;
        ms.u.a_2 builder = new ms.u.a_2();

        // Every item is encoded, even when the list is empty.
        int[] __items = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {

            OfferUploadItem item = items.get(i);

            int v1 = builder.a(item.offerResourceId);
            int v2 = builder.a(item.category);
            int v3 = builder.a(item.title);
            int v4 = builder.a(item.description);
            int v5 = builder.a(item.iconUrl);
            int v6 = builder.a(item.bannerUrl);
            // source is added before clickUrl, but createItem takes clickUrl (v7) before source
            // (v8). The argument order is what has to match the encoder.
            int v8 = builder.a(item.source);
            int v7 = builder.a(item.link);
            // All eight strings of an item are added to the builder before the item itself is
            // created from their offsets.
            __items[i] = OfferUploadItemEncoder.createItem(builder, v1, v2, v3, v4, v5, v6, v7, v8);
        }

        // The items vector keeps the order of the list.
        int __v1 = OfferUploadListEncoder.createItemsVector(builder, __items);
        int v = OfferUploadListEncoder.createRequest(builder, __v1);

        builder.h(v);

        OfferRequestHelper.writeBody(builder, sink);
    }

    @Override
    public String getServerUrl() {
        return OfferRequestHelper.getBaseUrl() + "upload";
    }

    @Override
    public String getModuleName() {
        return "ad_offer_upload_element";
    }
}
