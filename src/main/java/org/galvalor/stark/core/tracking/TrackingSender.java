/*
 * Fires tracking GET requests on a shared cached thread pool and records failures for retry.
 * UrlTracker.track sends a list at once, while trackDelayed first waits on TrackingLock's handler
 * thread; in both cases each url becomes its own send task. The result of send ties together
 * TrackingLock's pending map by url, the TrackingDao table and the RetryRequest that schedules the
 * next attempt.
 */
package org.galvalor.stark.core.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.galvalor.stark.core.tracking.dao.TrackingDao;

/**
 * Fetches impression and click tracking urls. A failed url is stored in STK_T_U_R and retried
 * (RetryRequest: after 10 s, 60 s, 300 s, then dropped); a url that gets through is forgotten.
 */
public class TrackingSender {
    /**
     * One client and one pool serve every send, so connections and threads are reused across urls.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * delay is how long this send was put off (0 for a first try); extra is not used.
     */
    public static void send(final String url, final Context context, Object extra, final String type, long delay) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean sent;
                // Any 2xx answer counts as sent; any other status or any exception counts as
                // failed.
                try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
                    sent = response.isSuccessful();
                } catch (Exception e) {
                    sent = false;
                }
                TrackingLock lock = TrackingLock.Companion.getInstance(context);
                TrackingDao dao = TrackingDao.Companion.getInstance(context);
                if (sent) {
                    // The stored record is deleted only if the url was pending, that is for a
                    // retry that finally went through; a first-try success touches neither the map
                    // nor the table.
                    if (lock.getPending().remove(url) != null) {
                        dao.deleteTrackRecord(url);
                    }
                    return;
                }
                RetryRequest request = new RetryRequest(url, type, System.currentTimeMillis());
                // putIfAbsent keeps the request already pending for this url, so a failing retry
                // updates and reschedules that same request instead of starting a new one with a
                // fresh timestamp.
                RetryRequest known = lock.getPending().putIfAbsent(url, request);
                if (known != null) {
                    request = known;
                }
                dao.updateTrackRecord(request);
                request.retry();
            }
        });
    }

    public static class UrlTracker {

        public static void track(ArrayList<String> urls, Context context, Object extra, String type) {
            for (String url : urls) {
                send(url, context, extra, type, 0);
            }
        }

        public static void trackDelayed(final ArrayList<String> urls, final Context context, final Object extra,
                                        final String type, final long delay) {
            // The wait runs on the single retry thread, after which each url is handed to the
            // pool; the list is read when the delay ends, so changes made to it meanwhile are
            // seen.
            TrackingLock.Companion.getInstance(context).postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (String url : urls) {
                        send(url, context, extra, type, delay);
                    }
                }
            }, delay);
        }

        /**
         * These strings are the type values passed to send and on into RetryRequest.
         */
        public static String getImpressionType() {
            return "impression";
        }

        public static String getClickType() {
            return "click";
        }
    }
}
