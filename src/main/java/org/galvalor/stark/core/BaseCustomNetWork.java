package org.galvalor.stark.core;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.galvalor.stark.common.LifecycleListener;

/**
 * One ad network adapter. AdDispatcher creates it from its class name, checks isSupport, inits it
 * once and calls loadAd for each source.
 */
public abstract class BaseCustomNetWork<P extends BaseAdParameter, L> {

    public void init(Context context) {
    }

    public void initActivity(Activity activity) {
    }

    public abstract void destroy();

    public abstract boolean isSupport();

    public abstract void loadAd(Context context, P parameter, L listener) throws JSONException;

    public abstract String getSourceParseTag();

    public abstract String getSourceTag();

    public LifecycleListener getLifecycleListener() {
        return null;
    }
}
