/*
 * Flatbuffers accessors and builders for the check request, whose only field, ids, sits at vtable
 * offset 4; readers get 0 and null when it is absent.
 */
package org.galvalor.stark.core.offer.model;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The offer check request, a flatbuffers table: table OfferIdRequest { ids:[string]; }
 */
public final class OfferIdEncoder extends Table {

    public static OfferIdEncoder getRoot(ByteBuffer bb) {
        bb.order(ByteOrder.LITTLE_ENDIAN);
        OfferIdEncoder obj = new OfferIdEncoder();
        obj.__reset(bb.getInt(bb.position()) + bb.position(), bb);
        return obj;
    }

    public int idsLength() {
        int o = __offset(4);
        return o != 0 ? __vector_len(o) : 0;
    }

    public String ids(int j) {
        int o = __offset(4);
        // j must be below idsLength(); each element is an offset to a string.
        return o != 0 ? __string(__vector(o) + j * 4) : null;
    }

    public static int createIdsVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]);
        return builder.endVector();
    }

    /**
     * idsOffset must come from createIdsVector, built before startTable, since flatbuffers allows
     * no nested object while a table is open.
     */
    public static int createRequest(FlatBufferBuilder builder, int idsOffset) {
        builder.startTable(1);
        builder.addOffset(0, idsOffset, 0);
        return builder.endTable();
    }
}
