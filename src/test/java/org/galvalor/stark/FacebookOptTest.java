/*
 * Checks two options of the Facebook prop file after it is written and reloaded: a per-unit cover
 * delay over a native ad, and a delayed back press on AudienceNetworkActivity.
 */
package org.galvalor.stark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.AudienceNetworkActivity;

import org.galvalor.stark.facebook.opt.FCROptConfig;
import org.galvalor.stark.openapi.NativeAd;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Facebook options of stark_f_opt.prop: the click-delay cover over a native ad and the delayed
 * back press of Facebook's full-screen activity.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookOptTest {

    @Test
    public void coverBlocksTheAdForTheConfiguredTimeAndBackPressWaits() throws Exception {
        NativeTest.start();
        // The cover key is the unit id followed by _FC_D_MS; here the unit id is "unit-pos-cover",
        // since NativeTest.load prefixes "unit-". fr.opt.e and fr.opt.ms set up the back-press
        // delay.
        TestHost.writeProp(FCROptConfig.REMOTE_CONFIG_NAME, "unit-pos-cover_FC_D_MS=1000\nfr.opt.e=1\nfr.opt.ms=1000\n");
        FCROptConfig.reload(TestHost.app());

        NativeAd ad = NativeTest.load("pos-cover", NativeTest.strategy("an", "fb-cover", ""), false).loaded.get(0);
        ViewGroup root = (ViewGroup) NativeTest.show(ad);
        int children = root.getChildCount();
        // The cover arrives as one extra clickable child of the ad's root and is taken away again
        // once time passes.
        TestHost.waitFor(() -> root.getChildCount() == children + 1);
        assertTrue(root.getChildAt(children).isClickable());
        TestHost.passTime(() -> root.getChildCount() == children);

        Activity screen = Robolectric.buildActivity(AudienceNetworkActivity.class).setup().get();
        screen.onBackPressed();
        // The first back press does not finish the activity; it finishes only after time has
        // passed.
        assertFalse(screen.isFinishing());
        TestHost.passTime(screen::isFinishing);

        NativeAd uncovered = NativeTest.load("pos-open", NativeTest.strategy("an", "fb-open", ""), false).loaded.get(0);
        ViewGroup openRoot = (ViewGroup) NativeTest.show(uncovered);
        int openChildren = openRoot.getChildCount();
        // pos-open has no cover key, so its root keeps its child count.
        TestHost.passTime(() -> true);
        assertEquals(openChildren, openRoot.getChildCount());
    }
}
