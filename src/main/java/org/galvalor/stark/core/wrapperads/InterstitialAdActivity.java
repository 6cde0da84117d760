/*
 * Shows a stored native ad as a full-screen interstitial. A caller starts the activity with a
 * position id. onCreate uses that id to fetch the ad wrapper from WrapperAdsBridge, and finishes
 * at once unless the wrapper holds a native ad. The ad's title, text and call to action are bound
 * to the layout through a NativeAd, and the install button's colours are worked out from the main
 * image on a background thread and then applied on the UI thread. Leaving the screen finishes the
 * activity, and onDestroy releases the views, drops the bridge entry and tells the wrapper's
 * listener that the ad closed.
 */
package org.galvalor.stark.core.wrapperads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

import org.galvalor.stark.common.PaletteUtils;
import org.galvalor.stark.core.R;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.openapi.AdIconView;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeMediaView;
import org.galvalor.stark.openapi.NativeViewBinder;

public class InterstitialAdActivity extends Activity {

    /**
     * Set only after onCreate has found a usable wrapper, and onDestroy reports the close only
     * when it is set.
     */
    private BaseStaticaAdsWrapper adWrapper;
    private NativeAd nativeAd;

    private View rootView;
    private TextView titleView;
    private TextView summaryView;
    private AdIconView iconView;
    private NativeMediaView mediaView;
    private View closeView;
    private Button installButton;
    /**
     * The same key is used to look up the wrapper in onCreate and to clear its bridge entry in
     * onDestroy.
     */
    private String positionId;

    /**
     * NEW_TASK is set so the activity can be started from a context that is not an activity. The
     * position id travels as the "Ad_positionId" extra, which is the key onCreate reads.
     */
    public static void startAdActivity(Context context, String positionId) {
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        intent.putExtra("Ad_positionId", positionId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void initViews() {
        titleView = findViewById(R.id.textview_title);
        summaryView = findViewById(R.id.textview_summary);
        iconView = findViewById(R.id.imageView_icon);
        mediaView = findViewById(R.id.imageView_mediaview_banner);
        closeView = findViewById(R.id.button_close);
        installButton = findViewById(R.id.button_install);
        // The close view only finishes the activity, and the close itself is reported from
        // onDestroy.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rootView = findViewById(R.id.native_root_view);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initViews looks up its views.
        setContentView(R.layout.stark_native_interstitial_layout);
        // Each failure branch below finishes without binding anything, so a missing intent, an
        // empty id, an unknown id or a wrapper without a native ad never shows an ad.
        if (getIntent() != null) {
            positionId = getIntent().getStringExtra("Ad_positionId");
            if (!TextUtils.isEmpty(positionId)) {
                BaseStaticaAdsWrapper adWrapper = WrapperAdsBridge.get(positionId);
                if (adWrapper != null && adWrapper.mStaticNativeAd != null && adWrapper.mStaticNativeAd.isNative()) {
                    this.adWrapper = adWrapper;
                    initViews();
                    bindAd(adWrapper);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void bindAd(BaseStaticaAdsWrapper adWrapper) {
        final BaseStaticNativeAd nativeImpl = adWrapper.mStaticNativeAd;
        nativeAd = new NativeAd(getApplicationContext(), nativeImpl);

        titleView.setText(nativeAd.getTitle());
        summaryView.setText(nativeAd.getText());

        // The call to action is read from the underlying ad, not from the NativeAd. A null or
        // empty value falls back to the fixed label "Install".
        String callToAction = nativeImpl.getCallToAction();
        if (!TextUtils.isEmpty(callToAction)) {
            installButton.setText(callToAction);
        } else {
            installButton.setText("Install");
        }
        // Palette work starts only when the main image drawable is already available at bind time.
        if (nativeAd.getMainImage() != null && nativeAd.getMainImage().getDrawable() != null) {
            applyPaletteToButton(nativeAd);
        }

        // The binder maps each layout id to an ad field. These ids must match the views found in
        // initViews, and ad_choice is referenced only here.
        final NativeViewBinder binder = new NativeViewBinder.Builder(rootView)
                .titleId(R.id.textview_title)
                .textId(R.id.textview_summary)
                .iconImageId(R.id.imageView_icon)
                .mediaViewId(R.id.imageView_mediaview_banner)
                .callToActionId(R.id.button_install)
                .adChoiceViewGroupId(R.id.ad_choice)
                .build();
        // prepare runs after the text is set, and onDestroy undoes it by calling clear on the same
        // root view.
        nativeAd.prepare(binder);
    }

    /**
     * An exception while building the paletted drawable is swallowed and yields null, so the
     * button then keeps its default look.
     */
    private void applyPaletteToButton(NativeAd nativeAd) {
        if (nativeAd.getMainImage() != null && nativeAd.getMainImage().getDrawable() != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) nativeAd.getMainImage().getDrawable();
            // Density is read here on the UI thread and captured for the background work.
            float density = installButton.getContext().getResources().getDisplayMetrics().density;
            Task.call(new Callable<Object>() {
                          @Override
                          public Object call() {
                              return buildDrawable();
                          }

                          public PaletteUtils.StateListDrawableWrapper buildDrawable() {
                              PaletteUtils.StateListDrawableWrapper stateListDrawableWrapper = null;
                              try {
                                  stateListDrawableWrapper = PaletteUtils.getButtonViewBgPalettedDrawable(bitmapDrawable, density);
                              } catch (Exception e) {
                              }
                              return stateListDrawableWrapper;
                          }
                      }, Task.BACKGROUND_EXECUTOR
            ).continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> task) {
                    if (task != null) {
                        // The result is applied on the UI thread, and only while the activity is
                        // not finishing, because the background work may complete after the user
                        // has closed the ad.
                        if (task.getResult() != null && !isFinishing()) {
                            PaletteUtils.StateListDrawableWrapper stateListDrawableWrapper = (PaletteUtils.StateListDrawableWrapper) task.getResult();
                            if (stateListDrawableWrapper != null && stateListDrawableWrapper.drawable != null) {
                                // A failure while restyling the button is ignored, which leaves
                                // the button's earlier look.
                                try {
                                    installButton.setTextColor(stateListDrawableWrapper.swatch.getBodyTextColor());
                                    installButton.setBackgroundDrawable(stateListDrawableWrapper.drawable);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR).makeVoid();
        }
    }

    /**
     * onDestroy runs on every exit path, including the early finish in onCreate. In that case
     * nativeAd and adWrapper are still null, so only the bridge entry for the read positionId is
     * cleared and no close is reported.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.clear(rootView);
        }
        WrapperAdsBridge.clear(positionId);
        if (adWrapper != null) {
            InterstitialWrapperEventListener listener = adWrapper.getWrapperEventListener();
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }

    /**
     * Finishing on stop means the ad is never kept in the background. As soon as another screen
     * covers it, the activity ends and onDestroy reports the close.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
