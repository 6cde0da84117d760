package org.galvalor.stark.game.base;

import android.app.Activity;
import android.content.Context;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;

/**
 * A banner SDK behind BannerDispatcher. showAd takes the location: "t" for top, "b" for bottom.
 * The main-activity callbacks do nothing unless an adapter needs them.
 */
public abstract class BaseBannerMediation {

    public abstract void init(Context context);

    public abstract void initWithActivity(Activity activity);

    public abstract void loadAd(Activity activity);

    public abstract boolean showAd(String location);

    public abstract void hideBannerAd();

    public abstract boolean isAdReady();

    public abstract void setAdLoaderListener(AdLoadListener listener);

    public abstract void setAdEventListener(GameBannerEventAdListener listener);

    public void onMainActivityCreate(Activity activity) {
    }

    public void onMainActivityStart(Activity activity) {
    }

    public void onMainActivityResume(Activity activity) {
    }

    public void onMainActivityPause(Activity activity) {
    }

    public void onMainActivityDestroy(Activity activity) {
    }
}
