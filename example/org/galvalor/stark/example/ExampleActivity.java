/*
 * Runs all three public ad types end to end for a demo. onCreate builds a rewarded loader, an
 * interstitial and a native loader, each with a one-source default strategy from strategy. It
 * attaches a listener to each and starts its load. Each successful load attaches a Printer and
 * then shows or binds the ad. Each outcome that ends an ad's turn bumps closedOrShown, and
 * ExampleLauncher polls isDone until three such outcomes have arrived.
 */
package org.galvalor.stark.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.R;
import org.galvalor.stark.openapi.InterstitialAd;
import org.galvalor.stark.openapi.InterstitialAdListener;
import org.galvalor.stark.openapi.InterstitialAdOptions;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdListener;
import org.galvalor.stark.openapi.NativeAdLoader;
import org.galvalor.stark.openapi.NativeAdOptions;
import org.galvalor.stark.openapi.NativeViewBinder;
import org.galvalor.stark.openapi.RewardAdListener;
import org.galvalor.stark.openapi.RewardAdOptions;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.RewardVideoEventListener;

/**
 * The host's screen: loads and shows a rewarded video, an interstitial and a native ad, and prints
 * what comes back.
 */
public class ExampleActivity extends Activity {
    /**
     * Count of finishing events: fail adds one, every Printer close adds one, and a native click
     * adds one; isDone compares it with 3.
     */
    int closedOrShown;

    /**
     * Builds a strategy with one group holding one source at weight 100, e.g. strategy("anr",
     * "fb-reward") gives {"groups":[[{"tag":"anr","ad_pid":"fb-reward","weight":100}]]}. The
     * arguments go in unescaped, so they must hold no quote or backslash.
     */
    static String strategy(String tag, String placementId) {
        return "{\"groups\":[[{\"tag\":\"" + tag + "\",\"ad_pid\":\"" + placementId + "\",\"weight\":100}]]}";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RewardVideoAd reward = new RewardVideoAd.Builder(this, "example-reward-unit", "example-reward")
                .withRewardOptions(new RewardAdOptions.Builder().setDefaultStrategy(strategy("anr", "fb-reward")).build()).build();
        reward.setAdListener(new RewardAdListener() {
            @Override
            public void onAdLoaded(RewardVideoAd ad) {
                System.out.println("[example] rewarded loaded from " + ad.getSourceTag() + " " + ad.getPlacementId());
                // The event listener is attached before show, so callbacks raised by showing reach
                // the Printer.
                ad.setRewardAdEventListener(new Printer("rewarded"));
                ad.show();
            }

            @Override
            public void onAdFail(AdErrorCode errorCode) {
                fail("rewarded", errorCode);
            }
        });
        // The three loads start one after another here; their results arrive through the listeners
        // set above, in whatever order the sources answer.
        reward.load();

        InterstitialAd interstitial = new InterstitialAd.Builder(this, "example-inter-unit", "example-inter")
                .withInterstitialOptions(new InterstitialAdOptions.Builder().setDefaultStrategy(strategy("an1", "fb-inter")).build()).build();
        interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                System.out.println("[example] interstitial loaded");
                ad.setEventListener(new Printer("interstitial"));
                ad.show();
            }

            @Override
            public void onAdFail(AdErrorCode errorCode) {
                fail("interstitial", errorCode);
            }
        });
        interstitial.load();

        NativeAdLoader nativeLoader = new NativeAdLoader.Builder(this, "example-native-unit", "example-native")
                .withNativeOptions(new NativeAdOptions.Builder().setDefaultStrategy(strategy("ath", "athena-native")).build()).build();
        nativeLoader.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                System.out.println("[example] native loaded from " + ad.getSourceTag() + ": " + ad.getTitle() + " / " + ad.getCallToAction());
                ad.setNativeEventListener(new Printer("native"));
                // The screen takes the native layout only once an ad has loaded, so the
                // findViewById calls below find its views.
                setContentView(R.layout.stark_native_interstitial_layout);
                View root = findViewById(R.id.native_root_view);
                ad.prepare(new NativeViewBinder.Builder(root).titleId(R.id.textview_title).mediaViewId(R.id.imageView_mediaview_banner)
                        .callToActionId(R.id.button_install).build());
                // Taps the bound call-to-action from code; a click reported back reaches
                // Printer.onAdClicked, which counts the native ad as finished.
                findViewById(R.id.button_install).performClick();
            }

            @Override
            public void onAdFail(AdErrorCode errorCode) {
                fail("native", errorCode);
            }
        });
        nativeLoader.load();
    }

    void fail(String ad, AdErrorCode errorCode) {
        System.out.println("[example] " + ad + " failed: " + errorCode);
        // A failed load finishes its ad's turn just as a close does, so isDone still reaches three
        // when sources do not fill.
        closedOrShown++;
    }

    /** True once each ad has closed, or (native) been shown and clicked, or failed. */
    public boolean isDone() {
        return closedOrShown >= 3;
    }

    /**
     * One listener class used for all three ads, with a new instance for each; the ad name given
     * at construction labels the output and decides whether a click counts toward isDone.
     */
    class Printer implements RewardVideoEventListener, InterstitialWrapperEventListener {
        final String ad;

        Printer(String ad) {
            this.ad = ad;
        }

        @Override
        public void onAdImpressed() {
            System.out.println("[example] " + ad + " impressed");
        }

        @Override
        public void onAdClicked() {
            System.out.println("[example] " + ad + " clicked");
            // A native ad counts on its click; the other two count in onAdClosed.
            if ("native".equals(ad)) {
                closedOrShown++;
            }
        }

        @Override
        public void onAdClosed() {
            System.out.println("[example] " + ad + " closed");
            closedOrShown++;
        }

        @Override
        public void onRewarded(RewardTerm rewardTerm) {
            System.out.println("[example] " + ad + " rewarded " + rewardTerm.getAmount() + " " + rewardTerm.getType());
        }
    }
}
