/*
 * Maps the cloud-selected SDK strategy to a new adapter object for each ad format. Each getter
 * reads getSelectSDKStratergy afresh and returns a new instance on every call, so a caller keeps
 * its result until it asks again. Values with no case give null.
 */
package org.galvalor.stark.game.core;

import org.galvalor.stark.game.adapter.IronSourceInterstitial;
import org.galvalor.stark.game.adapter.IronSourceRewardedAd;
import org.galvalor.stark.game.adapter.IronsourceBannerAd;
import org.galvalor.stark.game.adapter.MopubInterstitial;
import org.galvalor.stark.game.adapter.MopubRewardAd;
import org.galvalor.stark.game.adapter.StarkBannerAd;
import org.galvalor.stark.game.adapter.StarkInterstitialAd;
import org.galvalor.stark.game.adapter.StarkRewardedAd;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.base.BaseBannerMediation;
import org.galvalor.stark.game.base.BaseInterstitialMediation;
import org.galvalor.stark.game.base.BaseRewardedMediation;

public class MediationFactory {
    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.MediationFactory";
    /**
     * Strategy values matched by the switches below; any other value falls to default.
     */
    public static final int MEDIATION_TYPE_STARK = 1;
    public static final int MEDIATION_TYPE_IS = 2;
    public static final int MEDIATION_TYPE_MP = 3;

    public static BaseRewardedMediation getRewardedMediation() {
        BaseRewardedMediation mediation = null;
        int type = StarkAdCloudProp.getInstance().getSelectSDKStratergy();
        // Example: a strategy of 3 yields a MopubRewardAd, while 4 reaches default and returns
        // null.
        switch (type) {
            case MEDIATION_TYPE_STARK:
                mediation = new StarkRewardedAd();
                break;
            case MEDIATION_TYPE_IS:
                mediation = new IronSourceRewardedAd();
                break;
            case MEDIATION_TYPE_MP:
                mediation = new MopubRewardAd();
                break;
            default:
                break;
        }

        return mediation;
    }

    /**
     * Same mapping for interstitials; InterstitialDispatcher calls this again on every reset.
     */
    public static BaseInterstitialMediation getInterstitialMediation() {
        BaseInterstitialMediation mediation = null;
        int type = StarkAdCloudProp.getInstance().getSelectSDKStratergy();
        switch (type) {
            case MEDIATION_TYPE_STARK:
                mediation = new StarkInterstitialAd();
                break;
            case MEDIATION_TYPE_IS:
                mediation = new IronSourceInterstitial();
                break;
            case MEDIATION_TYPE_MP:
                mediation = new MopubInterstitial();
                break;
            default:
                break;
        }

        return mediation;
    }

    public static BaseBannerMediation getBannerMediation() {
        BaseBannerMediation mediation = null;
        int type = StarkAdCloudProp.getInstance().getSelectSDKStratergy();
        // Banners have only two cases, so MEDIATION_TYPE_MP, which gives adapters for the other
        // formats, yields null here and the banner dispatcher's calls become no-ops.
        switch (type) {
            case MEDIATION_TYPE_STARK:
                mediation = new StarkBannerAd();
                break;
            case MEDIATION_TYPE_IS:
                mediation = new IronsourceBannerAd();
                break;
            default:
                break;
        }

        return mediation;
    }
}
