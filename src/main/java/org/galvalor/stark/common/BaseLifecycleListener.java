/*
 * Gives every LifecycleListener callback an empty body, so a network adapter can subclass it and
 * override just the activity events it needs. Nothing is forwarded or recorded by default.
 */
package org.galvalor.stark.common;

import android.app.Activity;
import android.support.annotation.NonNull;

public class BaseLifecycleListener implements LifecycleListener {
    @Override
    public void onCreate(@NonNull Activity activity) {
    }

    @Override
    public void onStart(@NonNull Activity activity) {
    }

    @Override
    public void onPause(@NonNull Activity activity) {
    }

    @Override
    public void onResume(@NonNull Activity activity) {
    }

    @Override
    public void onRestart(@NonNull Activity activity) {
    }

    @Override
    public void onStop(@NonNull Activity activity) {
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
    }

    @Override
    public void onBackPressed(@NonNull Activity activity) {
    }
}
