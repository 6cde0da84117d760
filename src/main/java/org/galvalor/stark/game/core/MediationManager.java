/*
 * Wires the ad dispatchers to the app's lifecycle. init stores the application context, hooks up
 * logging, starts the helper and consent support, resets all four dispatchers whenever the helper
 * reports a remote type update, and registers the lifecycle callbacks. Those callbacks treat the
 * class of the first created activity as the main one. They forward create, start, resume, pause
 * and destroy of any activity of that class to the rewarded, interstitial, banner and native
 * dispatchers, and they own one network-change receiver per main-activity instance.
 */
package org.galvalor.stark.game.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.lib.alexcommonproxy.a_2;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameStatisticLogger;
import org.galvalor.stark.game.utils.NetworkChangedReceiver;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class MediationManager {
    private static final String TAG = "Stark.Game.MediationManager";
    public static final boolean DEBUG = false;

    private static MediationManager INSTANCE;
    private XalServiceHelper mXalServiceHelper;

    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Count of live activities across creates and destroys; it is never left below zero.
        private int activityCount = 0;
        // the first created activity is treated as the main activity
        private String activityName;
        // One receiver per main-activity instance, unregistered from that instance.
        Map<Activity, NetworkChangedReceiver> networkChangedReceivers = new HashMap<>();
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityCount++;
            // The main class is captured each time the count reaches 1. Example: A is created
            // (count 1, main A), B is created (2), both are destroyed (0), B is created (1), and B
            // becomes main.
            if (activityCount == 1) {
                activityName = activity.getLocalClassName();
            }
            // Matching is by local class name, so every instance of that class, not only the
            // first, gets the main-activity handling.
            if (!TextUtils.isEmpty(activityName) && activityName.equals(activity.getLocalClassName())) {
                RewardedDispatcher.getInstance().onMainActivityCreate(activity);
                InterstitialDispatcher.getInstance().onMainActivityCreate(activity);
                BannerDispatcher.getInstance().onMainActivityCreate(activity);
                NativeDispatcher.getInstance().onMainActivityCreate(activity);
                // Each match registers its own receiver, unregistered when that instance is
                // destroyed.
                NetworkChangedReceiver networkChangedReceiver = new NetworkChangedReceiver();
                networkChangedReceivers.put(activity, networkChangedReceiver);
                IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                activity.registerReceiver(networkChangedReceiver,intentFilter);
                // Only rewarded and interstitial loads start here; banner and native loading is
                // left to callers.
                RewardedDispatcher.getInstance().loadAd(activity);
                InterstitialDispatcher.getInstance().loadAd(activity);

            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (!TextUtils.isEmpty(activityName) && activityName.equals(activity.getLocalClassName())) {
                RewardedDispatcher.getInstance().onMainActivityStart(activity);
                InterstitialDispatcher.getInstance().onMainActivityStart(activity);
                BannerDispatcher.getInstance().onMainActivityStart(activity);
                NativeDispatcher.getInstance().onMainActivityStart(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (!TextUtils.isEmpty(activityName) && activityName.equals(activity.getLocalClassName())) {
                RewardedDispatcher.getInstance().onMainActivityResume(activity);
                InterstitialDispatcher.getInstance().onMainActivityResume(activity);
                BannerDispatcher.getInstance().onMainActivityResume(activity);
                NativeDispatcher.getInstance().onMainActivityResume(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (!TextUtils.isEmpty(activityName) && activityName.equals(activity.getLocalClassName())) {
                RewardedDispatcher.getInstance().onMainActivityPause(activity);
                InterstitialDispatcher.getInstance().onMainActivityPause(activity);
                BannerDispatcher.getInstance().onMainActivityPause(activity);
                NativeDispatcher.getInstance().onMainActivityPause(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) { 
            // Decremented for every destroyed activity, main or not, before the name check.
            activityCount--;
            if (activityCount < 0) {
                activityCount = 0;
            }
            if (!TextUtils.isEmpty(activityName) && activityName.equals(activity.getLocalClassName())) {
                RewardedDispatcher.getInstance().onMainActivityDestroy(activity);
                InterstitialDispatcher.getInstance().onMainActivityDestroy(activity);
                BannerDispatcher.getInstance().onMainActivityDestroy(activity);
                NativeDispatcher.getInstance().onMainActivityDestroy(activity);
                // Removing by the same instance pairs each unregister with its own registration; a
                // miss gives null and skips the unregister.
                NetworkChangedReceiver networkChangedReceiver = networkChangedReceivers.remove(activity);
                if(networkChangedReceiver!=null){
                    // Any exception from unregistering is caught and discarded, so destroy
                    // handling ends without throwing.
                    try{
                        activity.unregisterReceiver(networkChangedReceiver);
                    }catch (Exception e){

                    }
                }
            }
        }

    };

    @NonNull
    public synchronized static MediationManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new MediationManager(context);
        }

        return INSTANCE;
    }

    private MediationManager(Context context) {
        mXalServiceHelper = new XalServiceHelper(context);
    }

    public void init(@NonNull Application application) {
        // Set first, since dispatcher resets call init with StarkContext.sContext.
        StarkContext.sContext = application.getApplicationContext();
        initProxyAlexLogger();
        mXalServiceHelper.init();
        StarkConsentSupport.init(application.getApplicationContext());
        // Any remote type update resets every dispatcher; the reported ad_type value itself is not
        // used.
        mXalServiceHelper.setRemoteUpdateListener(new XalServiceHelper.RmoteUpdateListener() {
            @Override
            public void onRmoteTypeUpdate(int ad_type) {
                resetMediation();
            }
        });
        // Registered last, so only lifecycle events after this point reach the dispatchers, and an
        // activity created before init is never seen as main.
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private void initProxyAlexLogger() {
        // Supplies a handler that forwards each logging call to GameStatisticLogger; the channel
        // overload drops the channel, and the floating-view methods do nothing.
        a_2.a(new a_2.a_3() {
            public void logEventThenFlush(int evtId, Bundle bundle) {
                GameStatisticLogger.logEventThenFlush(evtId, bundle);
            }

            @Override
            public void logEvent(int evtId, Bundle bundle) {
                GameStatisticLogger.logEvent(evtId, bundle);
            }

            public void logEventStateBoolean(String theId, boolean condition, boolean conditionState) {
                GameStatisticLogger.logEventStateBoolean(theId, condition, conditionState);
            }

            public void logEventStateString(String theId, String defaultCondition, String currCondition) {
                GameStatisticLogger.logEventStateString(theId, defaultCondition, currCondition);
            }

            @Override
            public void logEvent(String channel, int evtId, Bundle bundle) {
                GameStatisticLogger.logEvent(evtId, bundle);
            }

            public void onFloatingViewVisible(String fbId) {
            }

            public void onFloatingViewShownAtDuration(String fbId, long durationMS) {
            }

            public void onFloatingViewGone(String fbId) {
            }
        });
    }

    /**
     * The banner and interstitial dispatchers post their resets to the main thread, so those
     * resets run after this method returns.
     */
    private void resetMediation() {
        RewardedDispatcher.getInstance().resetMediation();
        InterstitialDispatcher.getInstance().resetMediation();
        BannerDispatcher.getInstance().resetMediation();
        NativeDispatcher.getInstance().resetMediation();
    }


    /**
     * Only detaches the remote update listener, so later strategy changes reset nothing.
     */
    public void destroy() {
        mXalServiceHelper.setRemoteUpdateListener(null);
    }


    @Deprecated
    private boolean isMainActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        String name = activity.getLocalClassName();
        return name.endsWith("UnityPlayerActivity") ? true : false;
    }
}
