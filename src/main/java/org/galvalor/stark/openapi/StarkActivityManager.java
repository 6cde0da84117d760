/*
 * Keeps one process-wide weak reference to an Activity, so other code can reach a screen without
 * keeping it alive. putActivity always replaces it. checkActivity replaces it only when it is
 * empty, has been collected, or holds a different activity. clearActivity drops it only for the
 * matching activity, and activities are matched by hashCode.
 */
package org.galvalor.stark.openapi;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class StarkActivityManager {
    private static final String TAG = "";
    private static final boolean DEBUG = false;
    private static WeakReference<Activity> weakReference ;

    public static void putActivity(Activity activity){
        if( weakReference != null){
            weakReference.clear();
        }
       weakReference = new WeakReference<Activity>(activity);
    }
    public static void checkActivity(Activity activity){
        if (weakReference == null || weakReference.get() == null ) {
            weakReference = new WeakReference<Activity>(activity);
        }else if(activity.hashCode() != weakReference.get().hashCode()){
            weakReference.clear();
            weakReference = new WeakReference<Activity>(activity);
        }
    }
    public static void clearActivity(Activity activity) {
        if (weakReference != null && weakReference.get() != null) {
            if (activity != null && activity.hashCode() == weakReference.get().hashCode()) {
                weakReference.clear();
            }
        }
    }
    /**
     * Returns null when nothing was stored or the activity has been collected or cleared.
     */
    public static Activity getActivity() {
        if (weakReference != null && weakReference.get() != null) {
            return weakReference.get();
        }
        return null;
    }

}
