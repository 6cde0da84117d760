/*
 * Flatbuffers builder for one upload item, with a reader only for its first field. Field i of
 * createItem goes to slot i, read at vtable offset 4 plus 2i, so offerId reads offset 4.
 */
package org.galvalor.stark.core.offer.model;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One offer of the upload request, a flatbuffers table:
 * table OfferUploadItem { offer_id, package_name, title, description, icon_url, image_url, click_url, source: string; }
 */
public final class OfferUploadItemEncoder extends Table {

    /**
     * Repositions this object on a table inside bb, letting the list reader point it at an
     * element.
     */
    OfferUploadItemEncoder at(int i, ByteBuffer bb) {
        __reset(i, bb);
        return this;
    }

    public String offerId() {
        int o = __offset(4);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    /**
     * Every argument is a string offset already made by the builder, and all must exist before
     * startTable.
     */
    public static int createItem(FlatBufferBuilder builder, int offerId, int packageName, int title, int description,
                                 int iconUrl, int imageUrl, int clickUrl, int source) {
        builder.startTable(8);
        builder.addOffset(0, offerId, 0);
        builder.addOffset(1, packageName, 0);
        builder.addOffset(2, title, 0);
        builder.addOffset(3, description, 0);
        builder.addOffset(4, iconUrl, 0);
        builder.addOffset(5, imageUrl, 0);
        builder.addOffset(6, clickUrl, 0);
        builder.addOffset(7, source, 0);
        return builder.endTable();
    }
}
