/*
 * Callbacks mirroring Activity lifecycle stages plus back press, each handed the activity
 * concerned; BaseCustomNetWork.getLifecycleListener returns null unless an adapter supplies one.
 */
package org.galvalor.stark.common;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface LifecycleListener {
    void onCreate(@NonNull Activity activity);

    void onStart(@NonNull Activity activity);

    void onPause(@NonNull Activity activity);

    void onResume(@NonNull Activity activity);

    void onRestart(@NonNull Activity activity);

    void onStop(@NonNull Activity activity);

    void onDestroy(@NonNull Activity activity);

    void onBackPressed(@NonNull Activity activity);
}
