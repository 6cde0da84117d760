/*
 * Builds a FlatBuffers upload request from offer items and posts it to the "upload" endpoint. For
 * each item, all strings are created first, then one item table is built. The item offsets form a
 * vector that becomes the request root.
 */
package org.galvalor.stark.core.offer.request;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;

import okio.BufferedSink;

import com.google.flatbuffers.FlatBufferBuilder;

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
        FlatBufferBuilder builder = new FlatBufferBuilder();

        // Holds one table offset per item, in list order; the vector keeps that order.
        int[] itemOffsets = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {

            OfferUploadItem item = items.get(i);

            // The fields map onto the encoder's slots: offerResourceId goes to offer id, category
            // to package name, bannerUrl to image URL and link to click URL.
            int offerIdOffset = builder.createString(item.offerResourceId);
            int packageNameOffset = builder.createString(item.category);
            int titleOffset = builder.createString(item.title);
            int descriptionOffset = builder.createString(item.description);
            int iconUrlOffset = builder.createString(item.iconUrl);
            int imageUrlOffset = builder.createString(item.bannerUrl);
            // source is added before clickUrl, but createItem takes clickUrl before source. The
            // argument order is what has to match the encoder.
            int sourceOffset = builder.createString(item.source);
            int clickUrlOffset = builder.createString(item.link);
            // Every string of the item is created before this call, because FlatBuffers cannot
            // create strings while a table is under construction.
            itemOffsets[i] = OfferUploadItemEncoder.createItem(builder, offerIdOffset, packageNameOffset, titleOffset,
                    descriptionOffset, iconUrlOffset, imageUrlOffset, clickUrlOffset, sourceOffset);
        }

        int itemsOffset = OfferUploadListEncoder.createItemsVector(builder, itemOffsets);
        int request = OfferUploadListEncoder.createRequest(builder, itemsOffset);

        // The buffer must be finished before writeBody reads it.
        builder.finish(request);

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
