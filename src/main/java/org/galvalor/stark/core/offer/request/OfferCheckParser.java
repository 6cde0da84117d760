/*
 * Turns a check response into an OfferCheckResult. The helper decodes the bytes, a FlatBuffers
 * reader then reads code, message, data and the failed ids. Any exception is swallowed, and the
 * result comes back with success left at its default.
 */
package org.galvalor.stark.core.offer.request;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import okhttp3.Response;

import org.galvalor.stark.core.offer.OfferRequestHelper;
import org.galvalor.stark.core.offer.model.OfferCheckReader;
import org.galvalor.stark.core.offer.model.OfferCheckResult;
import org.zeus.k;

public class OfferCheckParser extends ms.da.a_2<OfferCheckResult> {


    @Override
    public k<OfferCheckResult> parser(Response response) {


        OfferCheckResult checkResult = new OfferCheckResult();

        try {
            byte[] bytes = response.body().bytes();


            // The return value is not used, so the reader below reads the same array once decode
            // has run on it.
            OfferRequestHelper.decode(bytes);
            OfferCheckReader reader = OfferCheckReader.getRoot(ByteBuffer.wrap(bytes));
            checkResult.code = reader.code();
            checkResult.message = reader.message();
            checkResult.data = reader.data();

            ArrayList<String> failedIds = new ArrayList<>();


            int failedCount = reader.failedIdsLength();

            for (int i=0;i < failedCount; i++){
                failedIds.add(reader.failedIds(i));
            }

            checkResult.failedIds = failedIds;
            // Set only after every field has been read, so a partial parse never reports success.
            checkResult.success = true;

            return new k<>(checkResult);

        } catch (Exception e) {
        }
        return new k<>(checkResult);
    }

}
