/*
 * Tests the SDK's start and what it sets up: adapter class registration, tracking of the main
 * activity, consent broadcasts, load refusals, and prop files overriding config defaults. Each
 * test calls TestHost.start, and then loads rewarded ads through load. The STRATEGY used for those
 * loads has a single source, so a success or failure comes from that source or from the checks
 * made before it is asked.
 */
package org.galvalor.stark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.gms.ads.MobileAds;

import org.galvalor.stark.config.GlobalConfig;
import org.galvalor.stark.consent.StarkConsentHelper;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.facebook.adapter.FacebookNative;
import org.galvalor.stark.facebook.opt.FCROptConfig;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.openapi.IAllowLoaderAdListener;
import org.galvalor.stark.openapi.StarkClassNameManager;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's start, consent and prop files.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * One group holding one "anr" source at weight 100, so every load goes to the "fb-reward"
     * placement.
     */
    static final String STRATEGY = "{\"groups\":[[{\"tag\":\"anr\",\"ad_pid\":\"fb-reward\",\"weight\":100}]]}";

    /**
     * Returns RESULT_0K when an ad loaded and otherwise the first failure code; if neither list
     * has an entry, failed.get(0) throws.
     */
    static AdErrorCode load(String positionId) throws Exception {
        TestHost.RewardLoads loads = new TestHost.RewardLoads();
        AdsTest.loadReward(positionId, STRATEGY, loads);
        return loads.loaded.isEmpty() ? loads.failed.get(0) : AdErrorCode.RESULT_0K;
    }

    @Test
    public void startRegistersAdaptersLifecycleAndConsent() throws Exception {
        // Only the "an" and "abr" sources are initialised here.
        TestHost.start(null, "an", "abr");
        assertEquals(FacebookNative.class.getName(), StarkClassNameManager.getClassNameBySourceTag(TestHost.app(), "an"));

        // the inited AdMob adapter binds its rewarded video to the main activity when it is created
        Field rewardedVideo = MobileAds.class.getDeclaredField("sRewardedVideoAd");
        rewardedVideo.setAccessible(true);
        rewardedVideo.set(null, null);
        // setup() drives the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, StarkLifecycleManager.getInstance(TestHost.app()).getMainActivity());
        assertNotNull(rewardedVideo.get(null));

        // the game layer's start inits consent again; each broadcast is still applied once
        StarkConsentSupport.init(TestHost.app());
        List<Boolean> heard = new ArrayList<>();
        // heard collects every value delivered to the receiver, so a broadcast applied twice would
        // show up as two entries.
        StarkConsentSupport.registerPersonalizedAdReceiver(heard::add);
        TestHost.app().sendBroadcast(new Intent(StarkConsentHelper.ACTION_CONSENT)
                .putExtra(StarkConsentHelper.EXTRA_PERSONALIZED, true));
        TestHost.waitFor(StarkConsentSupport::isPersonalizedAdEnable);
        // The receiver's callback is posted to the main looper, so it must be idled before heard
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), heard);
        // After destroy, the broadcast carrying false must be ignored, so the enabled value stays
        // true.
        StarkConsentSupport.destroy();
        TestHost.app().sendBroadcast(new Intent(StarkConsentHelper.ACTION_CONSENT)
                .putExtra(StarkConsentHelper.EXTRA_PERSONALIZED, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StarkConsentSupport.isPersonalizedAdEnable());
        // init after the setter still reports false, so a later init does not reset the value to
        // true.
        StarkConsentSupport.setPersonalizedAdEnable(TestHost.app(), false);
        StarkConsentSupport.init(TestHost.app());
        assertFalse(StarkConsentSupport.isPersonalizedAdEnable());
    }

    @Test
    public void hostRefusalAndClosedPositionFailTheLoad() throws Exception {
        // The listener refuses only "refused-pos" and allows every other position.
        IAllowLoaderAdListener refuseAll = (unitId, adPositionId) -> !"refused-pos".equals(adPositionId);
        TestHost.start(refuseAll);
        assertEquals(AdErrorCode.LOAD_AD_NOT_ALLOWED, load("refused-pos"));

        // Setting a position's key to 0 closes it; "open-pos" has no key and still loads.
        TestHost.writeProp(GlobalConfig.REMOTE_CONFIG_NAME, "closed-pos=0\nis.s.on=0\n");
        assertEquals(AdErrorCode.AD_POSITION_CLOSED, load("closed-pos"));
        assertEquals(AdErrorCode.RESULT_0K, load("open-pos"));
    }

    @Test
    public void facebookLoadsInsideTheConfiguredIntervalAreRefused() throws Exception {
        TestHost.start(null);
        TestHost.writeProp(GlobalConfig.REMOTE_CONFIG_NAME, "is.s.on=0\n");
        // The interval limit is 60 and the too-frequent protection is 0, both in the units
        // FbSourceHelper uses.
        FbSourceHelper.setsFbSourceConfig(new FbSourceHelper.IFbSourceConfig() {
            @Override
            public long getLoadIntervalLimitTime() {
                return 60;
            }

            @Override
            public long getTooFrequentProtectionTime() {
                return 0;
            }
        });
        try {
            // Records a Facebook load now, so the next load falls inside the 60 interval.
            FbSourceHelper.setSourceLoadTime();
            assertEquals(AdErrorCode.NETWORK_NO_FILL, load("fb-throttled"));
            // The listener only sees NETWORK_NO_FILL; the interval reason shows up once as the
            // result of event 67246709.
            assertEquals(1, AdsTest.count(67246709, "result", AdErrorCode.SOURCE_IN_INTERVAL_LIMIT.code));
            // The last load time is kept in shared preferences, so it outlives the in-memory
            // helper state.
            assertTrue(TestHost.app().getSharedPreferences("stark_sharedpref", 0).getLong("sp_fb_last_load_time", 0) > 0);
        } finally {
            // The config is reset even when an assertion fails, so later loads are not throttled.
            FbSourceHelper.setsFbSourceConfig(null);
        }
        assertEquals(AdErrorCode.RESULT_0K, load("fb-free"));
    }

    @Test
    public void propFilesOverrideDefaults() throws Exception {
        TestHost.start(null);
        // writeProp reloads only GlobalConfig, so FCROptConfig must be reloaded here to read the
        // new file.
        TestHost.writeProp(FCROptConfig.REMOTE_CONFIG_NAME, "fr.opt.e=1\nfr.opt.ms=-5\nunit-9_FC_D_MS=700\n");
        FCROptConfig.reload(TestHost.app());
        FCROptConfig config = FCROptConfig.getInstance(TestHost.app());
        assertTrue(config.isEnableFROpt());
        // The negative fr.opt.ms is not used: the getter returns 2000 instead.
        assertEquals(2000L, config.getFROptTime());
        // Per-unit values use the unit id plus "_FC_D_MS" as the key; a unit with no key gets 0.
        assertEquals(700L, config.getFCDMS("unit-9"));
        assertEquals(0L, config.getFCDMS("other-unit"));
    }
}
