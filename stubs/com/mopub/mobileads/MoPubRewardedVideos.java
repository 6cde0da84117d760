// Stand-in for MoPub (com.mopub), not the real SDK: rewarded videos by ad unit id, loaded on the
// main looper ("nofill..." ad unit ids get NO_FILL); show reports started (impression), completed
// (reward), then closed.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> sLoaded = new HashSet<String>();
    private static MoPubRewardedVideoListener sListener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId.startsWith("nofill")) {
                    if (sListener != null) {
                        sListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                    }
                } else {
                    sLoaded.add(adUnitId);
                    if (sListener != null) {
                        sListener.onRewardedVideoLoadSuccess(adUnitId);
                    }
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return sLoaded.contains(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        if (sListener == null) {
            return;
        }
        if (!sLoaded.remove(adUnitId)) {
            sListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            return;
        }
        // The reward is always 1 "coins", and all three callbacks run before show returns; the
        // real SDK plays the video first and reports the reward set for the ad unit.
        sListener.onRewardedVideoStarted(adUnitId);
        sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward("coins", 1));
        sListener.onRewardedVideoClosed(adUnitId);
    }
}
