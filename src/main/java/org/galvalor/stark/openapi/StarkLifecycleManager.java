/*
 * A process-wide singleton that passes Activity lifecycle callbacks on to listeners registered per
 * ad tag, and remembers the most recently resumed Activity as the main activity. The host calls
 * the matching method here for each lifecycle event. Each method walks the listener map and calls
 * the same method on every listener with the same Activity. Because the map is a
 * ConcurrentHashMap, adding or removing during a dispatch does not throw
 * ConcurrentModificationException, and dispatch order follows the map rather than registration
 * order.
 */
package org.galvalor.stark.openapi;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.galvalor.stark.common.LifecycleListener;

public class StarkLifecycleManager implements LifecycleListener {
    private static final String TAG = "Stark.LifecycleManager";
    public static final boolean DEBUG = false;

    private static StarkLifecycleManager INSTANCE;
    /**
     * Keyed by ad tag, with one listener per tag.
     */
    @NonNull
    private final ConcurrentHashMap<String, LifecycleListener> mLifecycleListeners
            = new ConcurrentHashMap<>();

    /**
     * Weak so that remembering the main activity does not keep it alive; null until the first
     * non-null update.
     */
    @NonNull
    private WeakReference<Activity> mMainActivity;

    /**
     * The context argument is not stored.
     */
    private StarkLifecycleManager(Context context) {

    }

    @NonNull
    public static synchronized StarkLifecycleManager getInstance(Context context) {
        if (null == INSTANCE) {
            INSTANCE = new StarkLifecycleManager(context);
        }

        return INSTANCE;
    }

    /**
     * A null activity is ignored and the previous reference is kept.
     */
    public void updateMainActivity(@Nullable Activity activity) {
        if (null != activity) {
            if (null != mMainActivity) {
                mMainActivity.clear();
            }
            mMainActivity = new WeakReference<>(activity);
        }
    }

    /**
     * Null when no activity was set or it has been collected.
     */
    public Activity getMainActivity() {
        if (null != mMainActivity) {
            Activity activity = mMainActivity.get();
            if (null != activity) {
                return activity;
            }
        }
        return null;
    }

    public void addLifecycleListener(@Nullable String adTag, @Nullable LifecycleListener listener) {
        // A tag already present keeps its listener, and a second registration is ignored rather
        // than replacing it, so remove the tag first to swap. A null listener or empty tag is also
        // ignored.
        if (null != listener && !TextUtils.isEmpty(adTag) && !mLifecycleListeners.containsKey(adTag)) {
            mLifecycleListeners.put(adTag, listener);
        }
    }

    public void removeLifecycleListener(@Nullable String adTag) {

        if (TextUtils.isEmpty(adTag)) {
            return;
        }

        if (mLifecycleListeners.containsKey(adTag)) {
            // Walks every entry comparing keys; because keys are unique, at most one entry is
            // removed.
            Iterator<Map.Entry<String, LifecycleListener>> iterator = mLifecycleListeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, LifecycleListener> entry = iterator.next();
                if (TextUtils.equals(entry.getKey(), adTag)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onCreate(@NonNull Activity activity) {
        // Each callback below follows the same pattern: iterate all entries, skip null values and
        // forward the activity.
        Iterator<Map.Entry<String, LifecycleListener>> iterator = mLifecycleListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LifecycleListener> entry = iterator.next();
            LifecycleListener listener = entry.getValue();
            if (null != listener) {
                listener.onCreate(activity);
            }
        }
    }

    @Override
    public void onStart(@NonNull Activity activity) {
        Iterator<Map.Entry<String, LifecycleListener>> iterator = mLifecycleListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LifecycleListener> entry = iterator.next();
            LifecycleListener listener = entry.getValue();
            if (null != listener) {
                listener.onStart(activity);
            }
        }
    }

    @Override
    public void onPause(@NonNull Activity activity) {
        Iterator<Map.Entry<String, LifecycleListener>> iterator = mLifecycleListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LifecycleListener> entry = iterator.next();
            LifecycleListener listener = entry.getValue();
            if (null != listener) {
                listener.onPause(activity);
            }
        }
    }

    @Override
    public void onResume(@NonNull Activity activity) {
        Iterator<Map.Entry<String, LifecycleListener>> iterator = mLifecycleListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LifecycleListener> entry = iterator.next();
            LifecycleListener listener = entry.getValue();
            if (null != listener) {
                listener.onResume(activity);
            }
        }
        // Runs after the listeners, so a listener calling getMainActivity during onResume still
        // gets the previously resumed activity.
        updateMainActivity(activity);
    }

    @Override
    public void onRestart(@NonNull Activity activity) {
        Iterator<Map.Entry<String, LifecycleListener>> iterator = mLifecycleListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LifecycleListener> entry = iterator.next();
            LifecycleListener listener = entry.getValue();
            if (null != listener) {
                listener.onRestart(activity);
            }
        }
    }

    @Override
    public void onStop(@NonNull Activity activity) {
        Iterator<Map.Entry<String, LifecycleListener>> iterator = mLifecycleListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LifecycleListener> entry = iterator.next();
            LifecycleListener listener = entry.getValue();
            if (null != listener) {
                listener.onStop(activity);
            }
        }
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        Iterator<Map.Entry<String, LifecycleListener>> iterator = mLifecycleListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LifecycleListener> entry = iterator.next();
            LifecycleListener listener = entry.getValue();
            if (null != listener) {
                listener.onDestroy(activity);
            }
        }
    }

    @Override
    public void onBackPressed(@NonNull Activity activity) {
        // No result is collected from listeners, so every listener sees the back press and none
        // can stop the others from seeing it.
        Iterator<Map.Entry<String, LifecycleListener>> iterator = mLifecycleListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LifecycleListener> entry = iterator.next();
            LifecycleListener listener = entry.getValue();
            if (null != listener) {
                listener.onBackPressed(activity);
            }
        }
    }
}
