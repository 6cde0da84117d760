/*
 * Flatbuffers accessors and builders for the upload request: a root table whose items field, at
 * vtable offset 4, is a vector of item tables.
 */
package org.galvalor.stark.core.offer.model;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The offer upload request, a flatbuffers table: table OfferUploadRequest { items:[OfferUploadItem]; }
 */
public final class OfferUploadListEncoder extends Table {

    public static OfferUploadListEncoder getRoot(ByteBuffer bb) {
        bb.order(ByteOrder.LITTLE_ENDIAN);
        OfferUploadListEncoder obj = new OfferUploadListEncoder();
        obj.__reset(bb.getInt(bb.position()) + bb.position(), bb);
        return obj;
    }

    public int itemsLength() {
        int o = __offset(4);
        return o != 0 ? __vector_len(o) : 0;
    }

    public OfferUploadItemEncoder items(int j) {
        int o = __offset(4);
        // Elements are stored as offsets, so __indirect follows each to its table. A new
        // OfferUploadItemEncoder is made per call, and j must be below itemsLength().
        return o != 0 ? new OfferUploadItemEncoder().at(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public static int createItemsVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]);
        return builder.endVector();
    }

    /**
     * itemsOffset comes from createItemsVector over offsets returned by
     * OfferUploadItemEncoder.createItem.
     */
    public static int createRequest(FlatBufferBuilder builder, int itemsOffset) {
        builder.startTable(1);
        builder.addOffset(0, itemsOffset, 0);
        return builder.endTable();
    }
}
