/*
 * Turns an upload response into an OfferUploadResult by decoding the bytes and reading code,
 * message and data from the FlatBuffers root. Any exception leaves success at its default in the
 * returned result.
 */
package org.galvalor.stark.core.offer.request;

import java.nio.ByteBuffer;

import okhttp3.Response;

import org.galvalor.stark.core.offer.OfferRequestHelper;
import org.galvalor.stark.core.offer.model.OfferUploadReader;
import org.galvalor.stark.core.offer.model.OfferUploadResult;
import org.zeus.k;

public class OfferUploadParser extends ms.da.a_2<OfferUploadResult> {


    @Override
    public k<OfferUploadResult> parser(Response response) {


        OfferUploadResult uploadResult = new OfferUploadResult();

        try {
            byte[] bytes = response.body().bytes();


            OfferRequestHelper.decode(bytes);
            OfferUploadReader reader = OfferUploadReader.getRoot(ByteBuffer.wrap(bytes));
            uploadResult.code = reader.code();
            uploadResult.message = reader.message();
            uploadResult.data = reader.data();

            // Set only after all three fields have been read.
            uploadResult.success = true;

            return new k<>(uploadResult);

        } catch (Exception e) {
        }
        return new k<>(uploadResult);
    }

}
