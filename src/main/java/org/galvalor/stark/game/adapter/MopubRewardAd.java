/*
 * Adapts MoPub rewarded videos to the game's BaseRewardedMediation. initWithActivity, also reached
 * from onMainActivityCreate, reads the ad unit id and registers one MoPub listener; after that,
 * loadAd, showAd and isAdReady drive MoPubRewardedVideos for that id. Each MoPub callback logs
 * through GameAlexLogger on the thread it arrives on, then posts the matching AdLoadListener or
 * GameRewardAdListener call to the main thread. Until a non-empty unit id has been read, loading
 * does nothing and showing and readiness report false.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.base.BaseRewardedMediation;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.TimeUtil;

/**
 * Rewarded videos through MoPub, with the ad unit id from the manifest meta-data. The next one
 * loads when a video is closed.
 */
public class MopubRewardAd extends BaseRewardedMediation {

    private static final String TAG = "Stark.Game.MopubRewardAd";
    private static final boolean DEBUG = false;
    /**
     * Meta-data key looked up in the application context, not in the activity's own meta-data.
     */
    private static final String AD_UNIT_ID = "com.mopub.rewarded.adUnitId";

    /**
     * Main-looper handler, so the game's listeners are always called on the UI thread whatever
     * thread MoPub calls back on.
     */
    private Handler mUIhandler = new Handler(Looper.getMainLooper());
    private AdLoadListener mAdLoadListener;
    private GameRewardAdListener mGameRewardAdListener;
    private String mAdUnitId;
    /**
     * SystemClock.elapsedRealtime at the last loadAd request; fill logs subtract it from the
     * callback time, and being monotonic it is unaffected by wall-clock changes.
     */
    private long rewardAdLoadTime;

    private MoPubRewardedVideoListener mRewardedVideoListener = new MoPubRewardedVideoListener() {
        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            GameAlexLogger.logAdFill(MediationSource.MOPUB, AdType.REWARD, AdErrorCode.RESULT_0K.code,
                    TimeUtil.getTakeTime(rewardAdLoadTime, SystemClock.elapsedRealtime()));
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the posted Runnable runs, not when the callback
                    // arrives, so a listener set in between receives the event and a null one
                    // drops it.
                    if (mAdLoadListener != null) {
                        mAdLoadListener.onAdLoadSuccess();
                    }
                }
            });
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, final MoPubErrorCode errorCode) {
            GameAlexLogger.logAdFill(MediationSource.MOPUB, AdType.REWARD, errorCode.toString(),
                    TimeUtil.getTakeTime(rewardAdLoadTime, SystemClock.elapsedRealtime()));
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdLoadListener != null) {
                        // The same toString form of the MoPub error code is both logged and passed
                        // to the game.
                        mAdLoadListener.onAdFail(errorCode.toString());
                    }
                }
            });
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            GameAlexLogger.logAdShow(MediationSource.MOPUB, AdType.REWARD);
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGameRewardAdListener != null) {
                        mGameRewardAdListener.onAdImpressed();
                    }
                }
            });
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            GameAlexLogger.logAdClick(MediationSource.MOPUB, AdType.REWARD);
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGameRewardAdListener != null) {
                        mGameRewardAdListener.onAdClicked();
                    }
                }
            });
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            GameAlexLogger.logAdClose(MediationSource.MOPUB, AdType.REWARD);
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGameRewardAdListener != null) {
                        mGameRewardAdListener.onAdClosed();
                    }
                }
            });
            // Starts the next load right after a close; no activity is needed, and loadAd skips
            // the request if a video is already available.
            loadAd(null);
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            GameAlexLogger.logAdReward(MediationSource.MOPUB, AdType.REWARD);
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGameRewardAdListener != null) {
                        mGameRewardAdListener.onRewarded();
                    }
                }
            });
        }
    };

    @Override
    public void init(Context context) {
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        String adUnitId = AppUtils.getMetaDataString(activity.getApplicationContext(), AD_UNIT_ID);
        // A missing or empty id leaves mAdUnitId and the listener registration as they were, so a
        // later call can still supply them.
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        mAdUnitId = adUnitId;
        // Only after this registration do MoPub's rewarded callbacks reach this class.
        MoPubRewardedVideos.setRewardedVideoListener(mRewardedVideoListener);
    }

    @Override
    public void loadAd(Activity activity) {
        // The activity argument is ignored; the readiness check keeps a second request from going
        // out while a video is already held.
        if (mAdUnitId != null && !isAdReady()) {
            GameAlexLogger.logAdLoad(MediationSource.MOPUB, AdType.REWARD);
            rewardAdLoadTime = SystemClock.elapsedRealtime();
            MoPubRewardedVideos.loadRewardedVideo(mAdUnitId);
        }
    }

    @Override
    public boolean showAd() {
        if (!isAdReady()) {
            return false;
        }
        // The show is posted to the main thread, so true means a video was ready at call time, not
        // that it has started playing.
        mUIhandler.post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideos.showRewardedVideo(mAdUnitId);
            }
        });
        return true;
    }

    @Override
    public boolean isAdReady() {
        return mAdUnitId != null && MoPubRewardedVideos.hasRewardedVideo(mAdUnitId);
    }

    @Override
    public void setAdLoaderListener(AdLoadListener listener) {
        mAdLoadListener = listener;
    }

    @Override
    public void setAdListener(GameRewardAdListener listener) {
        mGameRewardAdListener = listener;
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // Activity creation is the point where the unit id is read and the listener registered.
        initWithActivity(activity);
    }
}
