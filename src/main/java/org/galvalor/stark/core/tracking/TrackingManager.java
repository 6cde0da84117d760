/*
 * Retries tracking URL requests on one background thread. scheduleFlush posts a message, and the
 * handler merges stored records into the in-memory pending map. Each entry is then re-sent with a
 * delay that grows with its retry count. Entries are not removed here, so each flush raises every
 * entry's count again.
 */
package org.galvalor.stark.core.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.galvalor.stark.core.common.sync.SyncLock;
import org.galvalor.stark.core.tracking.dao.TrackingDao;

public class TrackingManager {

    private static TrackingManager instance;
    private Context context;
    private Handler handler;
    private HandlerThread thread;

    /**
     * Double-checked lock on SyncLock.class, so only one instance and one handler thread are
     * created.
     */
    public static TrackingManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SyncLock.class) {
                if (instance == null) {
                    // The application context is kept, so the singleton holds no shorter-lived
                    // context.
                    instance = new TrackingManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private TrackingManager(Context context) {
        this.context = context;
        // The thread is started once and never quit. All flushes run one after another on it.
        thread = new HandlerThread("Tracking_Init");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The message content is ignored; every message triggers a full flush.
                flushPendingTracking();
            }
        };

    }


    private void flushPendingTracking() {
        HashMap<String, RetryRequest> storedRequests = TrackingDao.Companion.getInstance(context).getTrackRecords();
        ConcurrentHashMap<String, RetryRequest> pendingRequests = TrackingLock.Companion.getInstance(context).getPending();
        // A stored record replaces a pending entry with the same key.
        pendingRequests.putAll(storedRequests);
        if (pendingRequests.isEmpty()) return;

        for (Map.Entry<String, RetryRequest> entry : pendingRequests.entrySet()) {
            RetryRequest request = entry.getValue();
            ArrayList<String> requestUrls = new ArrayList<>();
            requestUrls.add(request.getUrl());
            // The count is raised before the delay is picked. A first retry is 1 and waits 10 s, 2
            // waits 60 s and 3 waits 300 s. 4 or more falls back to the 10000 ms default.
            request.setRetryCount(request.getRetryCount() + 1);
            // 重发间隔
            int delay = 10000; // 默认10秒
            switch (request.getRetryCount()) {
                case 1:
                    delay = 10000; // 10秒
                    break;
                case 2:
                    delay = 60000; // 1分钟
                    break;
                case 3:
                    delay = 300000; // 5分钟
                    break;
            }
            // Each URL is sent in its own single-item list, with the request's own tracking type.
            TrackingSender.UrlTracker.trackDelayed(requestUrls, context, null, request.getType(), delay);
        }
    }


    public void scheduleFlush() {
        handler.sendEmptyMessage(0);
    }


}
