// Stand-in for Facebook Audience Network, not the real SDK: loads on the main looper ("nofill..."
// placements get NO_FILL) with texts made from the placement id; registering views logs the
// impression and makes those views report clicks.
package com.facebook.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    private final String mPlacementId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private NativeAdListener mListener;
    private boolean mDestroyed;

    // The loaded ad's data, under the short field names FacebookAnalyzeImpl reads by reflection:
    // a.a.d.uriString (the click link, an android.net.Uri) and a.i (the advertiser's package).
    private LoadedAd a;

    static class LoadedAd {
        private final AdData a;
        private final String i;

        LoadedAd(AdData a, String i) {
            this.a = a;
            this.i = i;
        }
    }

    static class AdData {
        private final Uri d;

        AdData(Uri d) {
            this.d = d;
        }
    }

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        mListener = listener;
    }

    @Override
    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (mPlacementId.startsWith("nofill")) {
                    mListener.onError(NativeAd.this, AdError.NO_FILL);
                    return;
                }
                String pkg = "com.advertiser." + Uri.encode(mPlacementId);
                Uri link = Uri.parse("fbad://open_link?link=http%3A%2F%2F" + pkg + "%2Fland");
                a = new LoadedAd(new AdData(link), pkg);
                mListener.onAdLoaded(NativeAd.this);
                // Media counts as downloaded at once here; the real SDK reports this only after
                // fetching the media.
                mListener.onMediaDownloaded(NativeAd.this);
            }
        });
    }

    public String getAdHeadline() {
        return "Title " + mPlacementId;
    }

    public String getAdBodyText() {
        return "Body " + mPlacementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdvertiserName() {
        return "Advertiser " + mPlacementId;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView) {
        registerViewForInteraction(view, mediaView, adIconView, Collections.singletonList(view));
    }

    /**
     * The media and icon views are left empty here, whereas the real SDK fills them.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView,
                                           List<View> clickableViews) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View clickableView : clickableViews) {
            clickableView.setOnClickListener(clickListener);
        }
        // The impression is logged right after registering, shown or not; the real SDK waits until
        // the ad is on screen.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLoggingImpression(NativeAd.this);
                }
            }
        });
    }

    @Override
    public boolean isAdInvalidated() {
        return mDestroyed;
    }

    @Override
    public void destroy() {
        mDestroyed = true;
    }
}
