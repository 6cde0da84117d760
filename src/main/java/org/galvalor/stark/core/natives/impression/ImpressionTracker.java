package org.galvalor.stark.core.natives.impression;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Records an impression for each added view once it has been on screen long enough. A check runs
 * on the main looper when a view is added and before each draw of the root view's window; while a
 * view is on screen but its minimum time has not passed, the check repeats every POLL_MS.
 */
public class ImpressionTracker {

    private static final long POLL_MS = 250;

    private final View rootView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<View, ImpressionInterface> trackedViews = new HashMap<>();
    // When each tracked view was first seen on screen; a view that leaves the screen starts again.
    private final Map<View, Long> shownSince = new HashMap<>();
    private final Rect clipRect = new Rect();
    private boolean checkScheduled;
    private boolean listening;

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkScheduled = false;
            checkViews();
        }
    };

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            scheduleCheck(0);
            return true;
        }
    };

    public ImpressionTracker(View rootView) {
        this.rootView = rootView;
    }

    /**
     * An ad that has already recorded its impression is not tracked.
     */
    public void addView(View view, ImpressionInterface impressionInterface) {
        if (view == null || impressionInterface.isImpressionRecorded()) {
            return;
        }
        trackedViews.put(view, impressionInterface);
        shownSince.remove(view);
        if (!listening) {
            rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            listening = true;
        }
        scheduleCheck(0);
    }

    public void clear() {
        trackedViews.clear();
        shownSince.clear();
        handler.removeCallbacks(checkRunnable);
        checkScheduled = false;
        if (listening) {
            ViewTreeObserver observer = rootView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(preDrawListener);
            }
            listening = false;
        }
    }

    private void scheduleCheck(long delayMs) {
        if (checkScheduled || trackedViews.isEmpty()) {
            return;
        }
        checkScheduled = true;
        handler.postDelayed(checkRunnable, delayMs);
    }

    private void checkViews() {
        long now = SystemClock.uptimeMillis();
        for (View view : new ArrayList<>(trackedViews.keySet())) {
            ImpressionInterface impressionInterface = trackedViews.get(view);
            if (!isVisible(view, impressionInterface.getImpressionMinPercentageViewed())) {
                shownSince.remove(view);
                continue;
            }
            Long since = shownSince.get(view);
            if (since == null) {
                since = now;
                shownSince.put(view, since);
            }
            if (now - since >= impressionInterface.getImpressionMinTimeViewed()) {
                trackedViews.remove(view);
                shownSince.remove(view);
                impressionInterface.recordImpression(view);
                impressionInterface.setImpressionRecorded();
            }
        }
        // Only views already on screen wait for their time; the others wait for the next draw.
        if (!shownSince.isEmpty()) {
            scheduleCheck(POLL_MS);
        }
    }

    private boolean isVisible(View view, int minPercentageViewed) {
        if (!view.isAttachedToWindow() || !view.isShown() || !view.getGlobalVisibleRect(clipRect)) {
            return false;
        }
        long visibleArea = (long) clipRect.width() * clipRect.height();
        long totalArea = (long) view.getWidth() * view.getHeight();
        return totalArea > 0 && visibleArea * 100 >= minPercentageViewed * totalArea;
    }
}
