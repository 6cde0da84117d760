/*
 * saveAd runs on the caller's thread only to check the collect switch and copy the ad into an
 * OfferUploadItem. Storing and uploading go to the single-thread executor, which serializes
 * database and network work. Upload is tried only after a save, so the stored count and the
 * timestamp in shared preferences decide when. A failed check or upload leaves the timestamp
 * alone, so the next save tries again.
 */
package org.galvalor.stark.core.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.galvalor.stark.common.StarkSharedpref;
import org.galvalor.stark.config.GlobalConfig;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.offer.OfferRequestHelper;
import org.galvalor.stark.core.offer.model.OfferCheckResult;
import org.galvalor.stark.core.offer.model.OfferUploadResult;
import org.galvalor.stark.core.offer.request.OfferCheckBody;
import org.galvalor.stark.core.offer.request.OfferCheckParser;
import org.galvalor.stark.core.offer.request.OfferUploadBody;
import org.galvalor.stark.core.offer.request.OfferUploadParser;
import org.galvalor.stark.core.uploadoffer.dao.OfferDao;
import org.galvalor.stark.core.uploadoffer.model.OfferQueryResult;
import org.galvalor.stark.core.uploadoffer.model.OfferUploadItem;

/**
 * Offer collection: keeps loaded native ads in STK_O_E and, once enough are kept and the upload
 * interval has passed, checks them with the collect server, uploads the new ones and deletes them.
 * All work runs in order on one background thread.
 */
public class NativeAdStore {

    private static final String KEY_LAST_UPLOAD_TIME = "offer_collect_last_upload_time";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void saveAd(BaseStaticNativeAd<?> ad) {
        // The queued task holds the application context rather than the ad's own context.
        final Context context = ad.getContext().getApplicationContext();
        final GlobalConfig config = GlobalConfig.getInstance(context);
        if (!config.isOfferCollectEnable()) {
            return;
        }
        // The flatbuffers strings cannot be null, so a missing value is kept as "".
        final OfferUploadItem item = new OfferUploadItem(ad.getOfferResourceId(), text(ad.getClickTrackingUrl()),
                text(ad.getText()), text(ad.getIconImageUrl()), text(ad.getMainImageUrl()),
                text(ad.getRealNativeType()), text(ad.getTitle()), text(ad.sourceTag));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                OfferDao dao = OfferDao.Companion.obtain(context);
                // A record already stored is not added twice, but the upload check still runs.
                if (!dao.isOfferInserted(item)) {
                    dao.addOfferRecord(item);
                }
                upload(config, dao);
            }
        });
    }

    private static void upload(GlobalConfig config, OfferDao dao) {
        int count = config.getOfferCollectUploadCount();
        // Minutes to ms: a 30-minute setting gives 1,800,000. With no saved time the default 0
        // makes the elapsed time the whole current epoch time, far above the interval, so the
        // first upload waits only for the count.
        long interval = config.getOfferCollectUploadIntervalMinutes() * 60 * 1000L;
        if (dao.getOfferSize() < count
                || System.currentTimeMillis() - StarkSharedpref.getLong(KEY_LAST_UPLOAD_TIME, 0) < interval) {
            return;
        }
        OfferQueryResult stored = dao.getOfferRecord(count);
        OfferCheckResult check = OfferRequestHelper.send(new OfferCheckBody(stored.ids), new OfferCheckParser());
        // null means no answer arrived. Returning here keeps the last upload time, so the next
        // save retries.
        if (check == null || !check.success) {
            return;
        }
        // Failed ids are offers the server already has: they are dropped, not uploaded.
        ArrayList<OfferUploadItem> items = new ArrayList<>();
        for (String id : stored.ids) {
            if (check.failedIds.contains(id)) {
                // These deletions happen before the upload and stay even when the upload below
                // fails.
                dao.deleteRecord(id);
            } else {
                items.add(stored.offers.get(id));
            }
        }
        if (!items.isEmpty()) {
            OfferUploadResult uploaded = OfferRequestHelper.send(new OfferUploadBody(items), new OfferUploadParser());
            if (uploaded == null || !uploaded.success) {
                return;
            }
            for (OfferUploadItem item : items) {
                dao.deleteRecord(item.offerResourceId);
            }
        }
        // Also reached when every id failed and nothing was uploaded, which restarts the interval.
        StarkSharedpref.setLong(KEY_LAST_UPLOAD_TIME, System.currentTimeMillis());
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
