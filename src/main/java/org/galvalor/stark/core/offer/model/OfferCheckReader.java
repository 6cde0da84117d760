/*
 * Flatbuffers accessors and builders for the check response. Each field is read through its vtable
 * slot, 4 plus 2 per field index, so code, message, data and failed_ids sit at 4, 6, 8 and 10. An
 * absent field reads as 0 or null.
 */
package org.galvalor.stark.core.offer.model;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The offer check response, a flatbuffers table:
 * table OfferCheckResponse { code:int; message:string; data:string; failed_ids:[string]; }
 */
public final class OfferCheckReader extends Table {

    public static OfferCheckReader getRoot(ByteBuffer bb) {
        bb.order(ByteOrder.LITTLE_ENDIAN);
        OfferCheckReader obj = new OfferCheckReader();
        // The first int at the buffer position is the root table's offset relative to that
        // position.
        obj.__reset(bb.getInt(bb.position()) + bb.position(), bb);
        return obj;
    }

    public int code() {
        int o = __offset(4);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public String message() {
        int o = __offset(6);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String data() {
        int o = __offset(8);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public int failedIdsLength() {
        int o = __offset(10);
        return o != 0 ? __vector_len(o) : 0;
    }

    public String failedIds(int j) {
        int o = __offset(10);
        // No bounds check here: j must be below failedIdsLength().
        return o != 0 ? __string(__vector(o) + j * 4) : null;
    }

    public static int createFailedIdsVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        // Flatbuffers builds back to front, so offsets are added last to first to leave element 0
        // first.
        for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]);
        return builder.endVector();
    }

    public static int createResponse(FlatBufferBuilder builder, int code, int message, int data, int failedIds) {
        builder.startTable(4);
        builder.addInt(0, code, 0);
        builder.addOffset(1, message, 0);
        builder.addOffset(2, data, 0);
        builder.addOffset(3, failedIds, 0);
        return builder.endTable();
    }
}
