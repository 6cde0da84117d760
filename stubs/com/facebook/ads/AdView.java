// Stand-in for Facebook Audience Network, not the real SDK: a banner that loads on the main looper
// ("nofill..." placements get NO_FILL), shows a line of text made from the placement id, logs its
// impression once it is attached to a window and reports a click when it is clicked.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {
    private final String mPlacementId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mListener;
    private boolean mLoaded;
    private boolean mImpressionLogged;
    private boolean mDestroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener listener) {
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
                    mListener.onError(AdView.this, AdError.NO_FILL);
                    return;
                }
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText("Banner " + mPlacementId);
                addView(text);
                mLoaded = true;
                mListener.onAdLoaded(AdView.this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mLoaded && !mImpressionLogged) {
            mImpressionLogged = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onLoggingImpression(AdView.this);
                    }
                }
            });
        }
    }

    @Override
    public boolean performClick() {
        if (mListener != null) {
            mListener.onAdClicked(this);
        }
        return super.performClick();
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
