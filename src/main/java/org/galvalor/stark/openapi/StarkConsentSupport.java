/*
 * Holds the personalized-ads flag in static state, mirrors it to SharedPref and tells registered
 * listeners when it is set. init must run first. It creates the listener list, loads the stored
 * flag (false if never stored) and installs a fresh StarkConsentHelper with its broadcast receiver
 * registered. setPersonalizedAdEnable updates memory, storage and then listeners, in that order.
 * destroy unregisters the receiver and empties the list.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.homeplanet.sharedpref.SharedPref;
import org.galvalor.stark.consent.StarkConsentHelper;

public class StarkConsentSupport {

    private static final String TAG = "";
    private static final boolean DEBUG = false;

    public static final String SHARED_PEF_NAME = "stark_base_sharepref";
    public static final String SHARED_PEF_PERSONALIZED_KEY = "stark_personalized";
    /**
     * False until init reads the stored value.
     */
    private static boolean bIsPersonalizedAdEnable;


    /**
     * Null until init, so register calls made before init are silently ignored.
     */
    private static List<IPersonalizedAdChangedListener> mPersonalizedAdListenerList;

    private static StarkConsentHelper starkConsentHelper;

    /**
     * 初始化时，读取持久化的个性化标志
     */
    public static void init(Context context) {
        if (null == mPersonalizedAdListenerList) {
            mPersonalizedAdListenerList = new ArrayList<IPersonalizedAdChangedListener>();
        }
        bIsPersonalizedAdEnable = SharedPref.getBoolean(context, SHARED_PEF_NAME, SHARED_PEF_PERSONALIZED_KEY, false);

        // Unregisters the previous helper's receiver, so calling init again does not leave two
        // receivers registered.
        if (starkConsentHelper != null) {
            starkConsentHelper.unregisterConsentBroadcastReceiver();
        }
        starkConsentHelper = new StarkConsentHelper(context);
        starkConsentHelper.registerConsentBroadcastReceiver();
    }

    public static boolean isPersonalizedAdEnable() {
        return bIsPersonalizedAdEnable;
    }

    public static void setPersonalizedAdEnable(Context context, boolean bEnable) {

        bIsPersonalizedAdEnable = bEnable;
        // Persisted so that the next init restores this choice.
        SharedPref.setBoolean(context, SHARED_PEF_NAME, SHARED_PEF_PERSONALIZED_KEY, bEnable);

        if (null != mPersonalizedAdListenerList && !mPersonalizedAdListenerList.isEmpty()) {
            // Listeners are called in registration order, even when bEnable equals the value
            // already held; the size is read once before the loop.
            for (int i = 0, len = mPersonalizedAdListenerList.size(); i < len; i++) {
                IPersonalizedAdChangedListener personalizedAdChangedListener = mPersonalizedAdListenerList.get(i);
                if (null != personalizedAdChangedListener) {
                    personalizedAdChangedListener.updatePersonalizedAdStatus(bEnable);
                }
            }
        }

    }

    public static void registerPersonalizedAdReceiver(IPersonalizedAdChangedListener personalizedAdListener) {
        // A listener already in the list (by equals) is not added again, so each one is notified
        // once per change.
        if (null != mPersonalizedAdListenerList && !mPersonalizedAdListenerList.contains(personalizedAdListener)) {
            mPersonalizedAdListenerList.add(personalizedAdListener);
        }
    }

    public static void unRegisterPersonalizedAdReceiver(IPersonalizedAdChangedListener personalizedAdListener) {
        if (null != mPersonalizedAdListenerList && !mPersonalizedAdListenerList.isEmpty() && mPersonalizedAdListenerList.contains(personalizedAdListener)) {
            mPersonalizedAdListenerList.remove(personalizedAdListener);
        }
    }

    public static void clearAllReceiver() {
        if (null != mPersonalizedAdListenerList && !mPersonalizedAdListenerList.isEmpty()) {
            mPersonalizedAdListenerList.clear();
        }
    }

    public static interface IPersonalizedAdChangedListener {
        void updatePersonalizedAdStatus(boolean bEnable);
    }


    public static void destroy() {
        if (null != starkConsentHelper) {
            starkConsentHelper.unregisterConsentBroadcastReceiver();
        }

        // The list stays allocated, so listeners can be registered again after destroy without
        // another init.
        clearAllReceiver();
    }
}
