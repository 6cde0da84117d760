/*
 * Holds the mutable state of one ad request as it moves through a waterfall: identifiers, strategy
 * and echelon position, timeouts, source class data and the timestamp of each lifecycle event. The
 * timing getters derive durations from pairs of those timestamps. getPlacementId resolves the
 * placement from either a dedicated field or the JSON class data. getTrackKey builds a
 * per-instance tracking key from the identifiers once mTimestamp is set. Most fields are public,
 * and callers fill them in directly.
 */
package org.galvalor.stark.core;

import android.text.TextUtils;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.galvalor.stark.openapi.StarkAdType;

public class BaseAdParameter {
    private final static String TAG = "";
    private static final boolean DEBUG = false;

    /** 这次广告请求的 id */
    public String mSessionId;

    public String mUnitId;
    public String mAdPositionId;
    /** 返回的对应那个bucket */
    public String mBucketId;

    /** 每个广告position 在 server 配置参数时候对应的id */
    public String strategyId;
    /** 这个 id 是 echelon json 的 id */
    public String mPolarisStrategyId;

    /** 瀑布流 level */
    public int echelonLevel;

    /** 在 echelon 中第几个位置 */
    public int indexInEchelon;

    /** 广告返回 weight 值 */
    public int mWeight;
    public int requestType;
    public boolean isOfferObj;

    /** best waiting time */
    public long mBestWaitingTime;

    /** request source ad total timeout ms */
    public long mTimeout = 1000 * 10;

    /** expire time ms, 过期了，就不能用此缓存了 */
    public long mEexpireTime = 1000 * 60 * 45;

    /** source Object 渠道的类 */
    public String mClassName;

    /** 采样的时候，指定渠道的类有可能和className不同，需要实例的是采样的那个类 */
    public String sampleClassName;

    /** 对应的渠道的 key value 参数 */
    public String mClassData;

    public String sourceTag;
    /** 与 interface 对应上的 saturn id */
    private String mAd_PlacementId;
    /** 与 名称 对应上的渠道 id */
    public String realPlacementId;
    /** 实际广告渠道名，与 sourceTag 不同 */
    public String realClassName;

    public long mTimestamp;
    public StarkAdType mStarkAdType = StarkAdType.TYPE_UNKNOW;


    /**
     * request Ad time
     * request Ad Success Time
     * Ad prepare image time
     */
    public long mRequestAdTime, mAdFilledTime, mPrepareImageTime;
    /**
     * Impression Time
     * click Time
     * close Time
     * reward Time
     */
    public long mAdImpressionTime, mAdClickedTime, mAdCloseTime, mAdRewardTime;
    // impression tacking , Click tacking
    public List<String> impressionTacking, clickTracking, noFillingTacking;

    public boolean shouldPrepareBanner;
    public boolean shouldPrepareIcon;
    public boolean isMuted;
    
    public String mHashCode;
    public int mRequestCount = 1;

    // time from request to fill
    public long getAdFillTakeTime() {
        // A zero timestamp means the event has not been recorded, so -1 signals an unknown
        // duration. For example, a request at 1000 ms and a fill at 1350 ms give 350.
        if (mRequestAdTime != 0 && mAdFilledTime != 0) {
            return mAdFilledTime - mRequestAdTime;
        } else {
            return -1;
        }
    }

    // 准备图片时长
    public long getPrepareImageTakeTime() {
        // Measured from the fill time rather than the request time; like the others, it stays -1
        // until both stamps are non-zero.
        if (mPrepareImageTime != 0 && mAdFilledTime != 0) {
            return mPrepareImageTime - mAdFilledTime;
        } else {
            return -1;
        }
    }

    public long getAdImpressionTakeTime() {
        if (mAdFilledTime != 0 && mAdImpressionTime != 0) {
            return mAdImpressionTime - mAdFilledTime;
        } else {
            return -1;
        }
    }

    public long getAdClickedTakeTime() {
        // The click, close and reward durations are all measured from the impression, while the
        // impression itself is measured from the fill.
        if (mAdImpressionTime != 0 && mAdClickedTime != 0) {
            return mAdClickedTime - mAdImpressionTime;
        } else {
            return -1;
        }
    }

    public long getAdCloseTakeTime() {
        if (mAdImpressionTime != 0 && mAdCloseTime != 0) {
            return mAdCloseTime - mAdImpressionTime;
        } else {
            return -1;
        }
    }
    // video ad reward time
    public long getAdRewardTakeTime() {
        if (mAdImpressionTime != 0 && mAdRewardTime != 0) {
            return mAdRewardTime - mAdImpressionTime;
        } else {
            return -1;
        }
    }

    @Override
    public String toString() {
        // Lists the identifiers, strategy position, timing limits and placement fields one per
        // line. Of the timestamps, only mTimestamp is included.
        return "BaseAdParameter: \n UnitId =" + mUnitId + "\n AdPositionId =" + mAdPositionId + "\n ClassName =" + mClassName +
               "\n ClassData =" + mClassData + "\n SessionId =" + mSessionId + "\n echelonLevel =" + echelonLevel +
               "\n indexInEchelon =" + indexInEchelon + "\n Weight =" + mWeight + "\n requestType =" + requestType +
               "\n mBestWaitingTime =" + mBestWaitingTime + "\n Timeout =" + mTimeout + "\n EexpireTime =" + mEexpireTime +
               "\n sampleClassName =" + sampleClassName + "\n sourceTag =" + sourceTag + "\n mTimestamp =" + mTimestamp + 
			   "\n realPlacementId =" + realPlacementId + "\n realClassName =" + realClassName +
			   "\n mAd_PlacementId =" + mAd_PlacementId + "\n mRequestCount =" + mRequestCount + "\n mStarkAdType =" + mStarkAdType;
    }

    public String getPlacementId() {
        String id = "";
        // A non-empty dedicated placement id takes precedence. Otherwise the id is read from the
        // "ad_pid" key of the JSON in mClassData, which gives an empty string when the key is
        // absent, the data is empty or it is not valid JSON.
        if (!TextUtils.isEmpty(mAd_PlacementId)) {
            id = mAd_PlacementId;
        } else {
            if (TextUtils.isEmpty(mClassData)) {
                return id;
            }
            try {
                id = new JSONObject(mClassData).optString("ad_pid");
            } catch (JSONException ignore) {

            }
        }

        return id;
    }


    public String getTrackKey() {
        // No key is produced until mTimestamp has been set to a positive value.
        if (mTimestamp <= 0) {
            return "";
        }
        // The key is computed once and cached in mHashCode, so later changes to the identifiers do
        // not alter it.
        if (TextUtils.isEmpty(mHashCode)) {
            // Puts the low 31 bits of the current time in the upper half of a long and ORs in the
            // absolute value of a random int. As a result, two parameters with identical fields
            // usually get different keys.
            final long rand = (((System.currentTimeMillis() & 0x7FFFFFFFL) << 32) | Math
                    .abs(new Random().nextInt()));
            // The key is the decimal form of String.hashCode over the concatenated identifiers,
            // placement id, timestamp and random part, so it can be negative.
            mHashCode = (mAdPositionId + mSessionId + mUnitId + mClassName
                    +  getPlacementId() + mTimestamp + rand).hashCode() + "";
        }
        return mHashCode;
    }

}
