/*
 * Sets up the SDK in a fixed order. Global parameters come first, since every later step reads the
 * app context and Application from StarkGlobalParameter. Then come consent support, an activity
 * lifecycle listener, adapter discovery and network setup, and finally scheduled tracking flushes.
 * Every lifecycle event goes to StarkLifecycleManager, and the first activity created is also
 * handed to the networks collected here. Adapter classes are probed by name, and each one that
 * instantiates maps its source tag to its class name. Networks are kept only for source tags in
 * the configuration's init list that resolve to a class name and a network.
 */
package org.galvalor.stark.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.dispatcher.AdDispatcher;
import org.galvalor.stark.core.tracking.TrackingManager;

/**
 * The SDK's start, called once by the host app.
 */
public class StarkSdk {

    /**
     * Probed by reflection in init; an entry whose class cannot be loaded or instantiated is
     * skipped.
     */
    private static final String[] BUILT_IN_ADAPTERS = {
            "org.galvalor.stark.facebook.adapter.FacebookNative",
            "org.galvalor.stark.facebook.adapter.FacebookInterstitial",
            "org.galvalor.stark.facebook.adapter.FacebookReward",
            "org.galvalor.stark.facebook.adapter.FacebookLiteBanner",
            "org.galvalor.stark.admob.adapter.AdmobRewardAd",
            "org.galvalor.stark.applovin.adapter.ApplovinNative",
            "org.galvalor.stark.athena.adapter.AthenaNative",
            "org.galvalor.stark.display.adapter.DisplayInterstitial",
    };

    public static void init(Context context, StarkConfiguration configuration) {
        StarkGlobalParameter.init(context, configuration);
        final Context appContext = StarkGlobalParameter.getStarkContext();
        StarkConsentSupport.init(appContext);
        // The lifecycle callback reads this list only when the first activity is created, so a
        // network added after that moment never gets initActivity.
        final List<BaseCustomNetWork> initedNetWorks = new ArrayList<>();
        StarkGlobalParameter.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private StarkLifecycleManager manager() {
                // Looked up on each event rather than cached.
                return StarkLifecycleManager.getInstance(appContext);
            }

            // the first created activity is treated as the main activity
            private boolean mainActivityCreated;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                manager().onCreate(activity);
                // The flag belongs to this callback instance, so networks get initActivity once
                // per init call; activities created later, even after the first is destroyed, are
                // not passed on.
                if (!mainActivityCreated) {
                    mainActivityCreated = true;
                    for (BaseCustomNetWork netWork : initedNetWorks) {
                        netWork.initActivity(activity);
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                manager().onStart(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                manager().onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                manager().onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                manager().onStop(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                manager().onDestroy(activity);
            }
        });
        for (String className : BUILT_IN_ADAPTERS) {
            try {
                // newInstance needs a public no-argument constructor. Any Throwable, such as a
                // missing class or a failed cast, skips the entry, and its tag stays unmapped.
                BaseCustomNetWork netWork = (BaseCustomNetWork) Class.forName(className).newInstance();
                // The instance is only used to read its source tag; the class name is what gets
                // stored.
                StarkClassNameManager.initClassNameMap(appContext, netWork.getSourceParseTag(), className);
            } catch (Throwable ignored) {
                // the host app did not bring this network's SDK
            }
        }
        for (String sourceTag : configuration.getToInitSourceList()) {
            String className = StarkClassNameManager.getClassNameBySourceTag(appContext, sourceTag);
            // A tag with no mapped class is skipped before any network lookup, and a null network
            // is skipped too.
            BaseCustomNetWork netWork = className == null ? null : AdDispatcher.getNetWork(appContext, className);
            if (netWork != null) {
                initedNetWorks.add(netWork);
            }
        }
        // Runs last, after networks are collected.
        TrackingManager.getInstance(appContext).scheduleFlush();
    }
}
