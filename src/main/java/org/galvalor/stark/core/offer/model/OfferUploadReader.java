/*
 * Flatbuffers accessors and builder for the upload response: code, message and data sit at vtable
 * offsets 4, 6 and 8, and an absent one reads as 0 or null.
 */
package org.galvalor.stark.core.offer.model;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The offer upload response, a flatbuffers table: table OfferUploadResponse { code:int; message:string; data:string; }
 */
public final class OfferUploadReader extends Table {

    public static OfferUploadReader getRoot(ByteBuffer bb) {
        bb.order(ByteOrder.LITTLE_ENDIAN);
        OfferUploadReader obj = new OfferUploadReader();
        // The root offset is the first little-endian int at the buffer position, relative to it.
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

    public static int createResponse(FlatBufferBuilder builder, int code, int message, int data) {
        builder.startTable(3);
        // addInt with default 0 leaves a code of 0 unwritten; code() still reads it back as 0.
        builder.addInt(0, code, 0);
        builder.addOffset(1, message, 0);
        builder.addOffset(2, data, 0);
        return builder.endTable();
    }
}
