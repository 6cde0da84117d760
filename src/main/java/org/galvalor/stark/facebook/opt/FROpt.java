package org.galvalor.stark.facebook.opt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AudienceNetworkActivity;

import java.util.Random;

public class FROpt {
    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.FROpt";

    public static void register(final Application application) {
        if (application == null) {
            return;
        }

        final Context context = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                if (activity instanceof AudienceNetworkActivity) {
                    if (!FCROptConfig.getInstance(context).isEnableFROpt()) {
                        return;
                    }

                    long delayTime = FCROptConfig.getInstance(context).getFROptTime() / 2;

                    final long blockDuration = delayTime + (long) ((new Random().nextDouble()) * delayTime);

                    // Blocks back presses until blockDuration has passed, then replays one back press
                    final AudienceNetworkActivity.BackButtonInterceptor interceptor = new AudienceNetworkActivity.BackButtonInterceptor() {
                        private long createTime = System.currentTimeMillis();

                        @Override
                        public boolean interceptBackButton() {
                            boolean blocking = System.currentTimeMillis() - createTime < blockDuration;

                            if (blocking) {
                                if (!sHandler.hasMessages(0)) {
                                    long emitDelayTime = blockDuration - (System.currentTimeMillis() - createTime);
                                    sHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                activity.onBackPressed();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }, emitDelayTime);
                                }
                            }
                            return blocking;
                        }
                    };
                    ((AudienceNetworkActivity) activity).addBackButtonInterceptor(interceptor);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                sHandler.removeCallbacksAndMessages(null);
            }

        });
    }

    private static Handler sHandler = new Handler(Looper.getMainLooper());
}
