package org.galvalor.stark.game.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;

/**
 * Watches the SDK type in StarkAdCloudProp. A remote-config update lands in the prop file in the
 * app's files dir; the file is read again whenever an activity resumes, and a changed SDK type is
 * reported to the listener.
 */
public class XalServiceHelper {
    private static final String TAG = "Stark.Game.XalServiceHelper";
    private static final boolean DEBUG = false;

    private Context mContext;
    private int mSdkType;
    private RmoteUpdateListener mRemoteUpdateListener;

    public interface RmoteUpdateListener {
        void onRmoteTypeUpdate(int ad_type);
    }

    private Application.ActivityLifecycleCallbacks mResumeCheck = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            checkRemoteUpdate();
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
        }
    };

    public XalServiceHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Loads the prop, remembers the SDK type and starts the check on activity resume.
     */
    public void init() {
        StarkAdCloudProp.reload(mContext);
        mSdkType = StarkAdCloudProp.getInstance(mContext).getSelectSDKStratergy();
        ((Application) mContext).registerActivityLifecycleCallbacks(mResumeCheck);
    }

    public void setRemoteUpdateListener(RmoteUpdateListener listener) {
        mRemoteUpdateListener = listener;
    }

    private void checkRemoteUpdate() {
        StarkAdCloudProp.reload(mContext);
        int sdkType = StarkAdCloudProp.getInstance(mContext).getSelectSDKStratergy();
        if (sdkType != mSdkType) {
            mSdkType = sdkType;
            if (mRemoteUpdateListener != null) {
                mRemoteUpdateListener.onRmoteTypeUpdate(sdkType);
            }
        }
    }
}
