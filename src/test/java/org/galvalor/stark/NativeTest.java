/*
 * Loads native ads through NativeAdLoader with single-source strategies and lays them out in the
 * SDK's native layout. This checks binding, impressions, clicks, trackers and reported events.
 * start() brings up TestHost with the an and ath tags and the strategy server off, load() blocks
 * until a result, and show() binds an ad in a new activity. Offer ads read ATHENA_OFFERS from
 * TestHost.offersFile, including for the interstitial wrapper that shows a native ad in
 * InterstitialAdActivity.
 */
package org.galvalor.stark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import com.facebook.ads.AdView;

import org.galvalor.stark.config.GlobalConfig;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.R;
import org.galvalor.stark.core.wrapperads.InterstitialAdActivity;
import org.galvalor.stark.openapi.InterstitialAdOptions;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdLoader;
import org.galvalor.stark.openapi.NativeAdOptions;
import org.galvalor.stark.openapi.NativeViewBinder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Native ads, their analysis and a native ad in an interstitial slot.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeTest {

    /**
     * One group for the ath source holding a single offer, whose content has a title, text, cta
     * and icon and main image URLs under @/img/. The image test swaps that path so that the images
     * fail.
     */
    static final String ATHENA_OFFERS = "{\"groups\":[[{\"id\":\"o-1\",\"creative_id\":\"c-1\",\"creative_type\":\"1\","
            + "\"expire_ms\":600000,\"package_name\":\"org.example.game\",\"contents\":[{\"title\":\"Example Game\","
            + "\"text\":\"Play\",\"cta\":\"Install\",\"icon_url\":\"@/img/icon.png\",\"main_image_url\":\"@/img/main.png\"}]}]]}";

    /**
     * Works like AdsTest.source with weight 100, but extra is pasted before the closing brace and
     * must start with a comma. The whole strategy then goes through TestHost.at.
     */
    static String strategy(String tag, String placementId, String extra) {
        return TestHost.at("{\"groups\":[[{\"tag\":\"" + tag + "\",\"ad_pid\":\"" + placementId + "\",\"weight\":100" + extra + "}]]}");
    }

    /**
     * prepareImages sets both icon and banner preparation, so the loader delivers only after both
     * images are ready, or reports IMAGE_PREPARE_FAIL.
     */
    static TestHost.NativeLoads load(String positionId, String strategy, boolean prepareImages) throws Exception {
        NativeAdLoader loader = new NativeAdLoader.Builder(TestHost.app(), "unit-" + positionId, positionId)
                .withNativeOptions(new NativeAdOptions.Builder().setDefaultStrategy(strategy)
                        .setShouldPrepareIcon(prepareImages).setShouldPrepareBanner(prepareImages).build()).build();
        TestHost.NativeLoads loads = new TestHost.NativeLoads();
        loader.setAdListener(loads);
        loader.load();
        loads.await();
        return loads;
    }

    /** Lays the ad out in an activity, in the SDK's own native layout. */
    static View show(NativeAd ad) {
        // Each call makes a new activity, so showing one ad twice binds it to a second root.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.stark_native_interstitial_layout);
        View root = activity.findViewById(R.id.native_root_view);
        ad.prepare(new NativeViewBinder.Builder(root).titleId(R.id.textview_title).textId(R.id.textview_summary)
                .iconImageId(R.id.imageView_icon).mediaViewId(R.id.imageView_mediaview_banner)
                .callToActionId(R.id.button_install).adChoiceViewGroupId(R.id.ad_choice).build());
        return root;
    }

    static void start() throws Exception {
        TestHost.start(null, "an", "ath");
        TestHost.writeProp(GlobalConfig.REMOTE_CONFIG_NAME, "is.s.on=0\n");
    }

    @Test
    public void facebookNativeIsBoundImpressedClickedOnceAndAnalysed() throws Exception {
        start();
        // The extra fields give the source one impression tracker and one click tracker.
        NativeAd ad = load("pos-fb", strategy("an", "fb-n",
                ",\"impression_tracking\":[\"@/track/n-imp\"],\"click_tracking\":[\"@/track/n-click\"]"), false).loaded.get(0);
        assertEquals("Title fb-n", ad.getTitle());
        TestHost.Shows shows = new TestHost.Shows();
        ad.setNativeEventListener(shows);
        View root = show(ad);
        TestHost.waitFor(() -> shows.seen.contains("impressed"));
        root.findViewById(R.id.textview_title).performClick();
        root.findViewById(R.id.button_install).performClick();
        // The second show binds the ad again and is heard as a second impression. Even so, the
        // 67246453 event, the 67245685 event and each tracker hit stay at one.
        show(ad);
        TestHost.waitFor(() -> shows.seen.size() == 4);

        assertEquals(Arrays.asList("impressed", "clicked", "clicked", "impressed"), shows.seen);
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.ad_choice)).getChildCount());
        assertEquals(1, TestHost.eventsOf(67246453).size());
        assertEquals(1, TestHost.eventsOf(67245685).size());
        Bundle impression = TestHost.eventsOf(67246453).get(0);
        assertEquals("com.advertiser.fb-n", impression.getString("pkg"));
        assertEquals("Advertiser fb-n", impression.getString("advertiser"));
        TestHost.waitFor(() -> TestHost.server.trackedUrls.containsAll(Arrays.asList("/track/n-imp", "/track/n-click")));
        assertEquals(2, TestHost.server.trackedUrls.size());
    }

    @Test
    public void liteBannerAndApplovinFillNativeSlots() throws Exception {
        start();
        // The anln tag fills the slot with an AdView placed in the ad_choice container, reported
        // with ad_type STARK_BANNER_300X250.
        NativeAd banner = load("pos-b", strategy("anln", "fb-b", ""), false).loaded.get(0);
        TestHost.Shows bannerShows = new TestHost.Shows();
        banner.setNativeEventListener(bannerShows);
        View root = show(banner);
        View adView = ((ViewGroup) root.findViewById(R.id.ad_choice)).getChildAt(0);
        assertTrue(adView instanceof AdView);
        TestHost.waitFor(() -> bannerShows.seen.contains("impressed"));
        adView.performClick();
        assertEquals(Arrays.asList("impressed", "clicked"), bannerShows.seen);
        assertEquals("STARK_BANNER_300X250", TestHost.eventsOf(67246453).get(0).getString("ad_type"));
        // A second load with another placement returns that placement, not the first banner.
        assertEquals("fb-b2", load("pos-b2", strategy("anln", "fb-b2", ""), false).loaded.get(0).getPlacementId());

        NativeAd applovin = load("pos-al", strategy("al", "al-1", ""), false).loaded.get(0);
        assertEquals("al", applovin.getSourceTag());
        assertEquals("Title al-1", applovin.getTitle());
        TestHost.Shows applovinShows = new TestHost.Shows();
        applovin.setNativeEventListener(applovinShows);
        View applovinRoot = show(applovin);
        TestHost.waitFor(() -> applovinShows.seen.contains("impressed"));
        // For this source a click on the root counts as the click, and the media view gets one
        // child.
        applovinRoot.performClick();
        assertEquals(Arrays.asList("impressed", "clicked"), applovinShows.seen);
        assertEquals(1, ((ViewGroup) applovinRoot.findViewById(R.id.imageView_mediaview_banner)).getChildCount());
    }

    @Test
    public void imagesArePreparedBeforeDeliveryWhenAsked() throws Exception {
        start();
        TestHost.serve(TestHost.offersFile, ATHENA_OFFERS);
        // With images prepared, the drawables are already set on delivery, and the first 67246197
        // event has result 200.
        NativeAd athena = load("pos-img", strategy("ath", "athena-img", ""), true).loaded.get(0);
        assertNotNull(athena.getIconImage().getDrawable());
        assertNotNull(athena.getMainImage().getDrawable());
        assertEquals("200", TestHost.eventsOf(67246197).get(0).getString("result"));

        NativeAd applovin = load("pos-al-img", strategy("al", "al-2", ""), true).loaded.get(0);
        assertNotNull(applovin.getIconImage().getDrawable());
        assertNotNull(applovin.getMainImage().getDrawable());

        // an offer whose images the server does not serve
        TestHost.serve(TestHost.offersFile, ATHENA_OFFERS.replace("@/img/", "@/missing/"));
        // The offer loads but its images cannot, so the listener hears IMAGE_PREPARE_FAIL, and the
        // 67246197 event at index 2 carries that code.
        TestHost.NativeLoads missing = load("pos-noimg", strategy("ath", "athena-noimg", ""), true);
        assertEquals(Arrays.asList(AdErrorCode.IMAGE_PREPARE_FAIL), missing.failed);
        assertEquals(AdErrorCode.IMAGE_PREPARE_FAIL.code, TestHost.eventsOf(67246197).get(2).getString("result"));
    }

    @Test
    public void nativeAdFillsAnInterstitialSlot() throws Exception {
        start();
        TestHost.serve(TestHost.offersFile, ATHENA_OFFERS);
        // The wrapper loads a native offer into an interstitial slot, preparing the banner image
        // first; await() hands back the same wrapper.
        InterstitialWrapperAd ad = new InterstitialWrapperAd.Builder(TestHost.app(), "unit-w", "pos-w")
                .withInterstitialOptions(new InterstitialAdOptions.Builder().setShouldPrepareBanner(true)
                        .setDefaultStrategy(strategy("ath", "athena-w", "")).build()).build();
        TestHost.WrapperLoads loads = new TestHost.WrapperLoads();
        ad.setAdListener(loads);
        ad.load();
        assertSame(ad, loads.await());
        assertTrue(ad.isAdLoaded());
        TestHost.Shows shows = new TestHost.Shows();
        ad.setEventListener(shows);
        ad.show();

        // The show starts InterstitialAdActivity. The activity is built from that intent and shows
        // the offer's title and cta.
        ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class,
                shadowOf(TestHost.app()).getNextStartedActivity()).setup();
        Activity screen = controller.get();
        assertEquals("Example Game", ((TextView) screen.findViewById(R.id.textview_title)).getText().toString());
        Button install = screen.findViewById(R.id.button_install);
        assertEquals("Install", install.getText().toString());
        // The install button's background becomes a StateListDrawable only later, so the test
        // waits for it.
        TestHost.waitFor(() -> install.getBackground() instanceof StateListDrawable);
        TestHost.waitFor(() -> shows.seen.contains("impressed"));
        install.performClick();
        // Close finishes the activity, and tearing it down gives the closed event. The server then
        // records a single impression.
        screen.findViewById(R.id.button_close).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("impressed", "clicked", "closed"), shows.seen);
        TestHost.waitFor(() -> TestHost.server.impressions.size() == 1);
    }

    @Test
    public void prepareMovesTheTaggedViewOutOfItsPlaceholder() throws Exception {
        start();
        NativeAd ad = load("pos-tag", strategy("an", "fb-tag", ""), false).loaded.get(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A root with a plain view, then a placeholder tagged "8002" that wraps a view tagged
        // "9002".
        LinearLayout root = new LinearLayout(activity);
        View first = new View(activity);
        FrameLayout placeholder = new FrameLayout(activity);
        placeholder.setTag("8002");
        View real = new View(activity);
        real.setTag("9002");
        placeholder.addView(real);
        root.addView(first);
        root.addView(placeholder);
        activity.setContentView(root);

        // With only the root bound, prepare puts the inner view in the placeholder's place at
        // index 1, detaches the placeholder and sets its tag to -1.
        ad.prepare(new NativeViewBinder.Builder(root).build());
        assertSame(real, root.getChildAt(1));
        assertNull(placeholder.getParent());
        assertEquals(-1, placeholder.getTag());
    }
}
