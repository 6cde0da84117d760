/*
 * Extracts advertiser details from an AdMob native ad for analytics by reflecting into the ad
 * object's fields. analyzeAd casts the source to NativeAd and hands it to analyzeAdmobAd.
 * findJsonField searches depth-first for a JSONObject holding advertiser or app_id,
 * collectAdmobInfo turns it into AnalyzeData, and the ad type is then tagged. The field path found
 * is logged as a debug event when a session id is present.
 */
package org.galvalor.stark.admob.analyze;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.galvalor.stark.core.bodensee.AdEventsTracker;
import org.galvalor.stark.core.bodensee.AnalyzeData;
import org.galvalor.stark.core.bodensee.BaseAnalyze;

public class AdmobAnalyzeImpl extends BaseAnalyze {

    private static final String TAG = "";
    private static final boolean DEBUG = false;

    @Override
    public AnalyzeData analyzeAd(Bundle bundle, Object sourceObject) {
        String sessionId = bundle.getString("session_id_s");
        // A sourceObject that is not a NativeAd throws ClassCastException here; a null one reaches
        // analyzeAdmobAd and yields null.
        return analyzeAdmobAd(sessionId, (NativeAd) sourceObject);
    }


    private AnalyzeData analyzeAdmobAd(String sessionId, NativeAd nativeAd) {
        if (nativeAd == null) {
            return null;
        }
        // Type codes are 0 for content ads, 1 for app-install ads and NULL for any other NativeAd
        // subtype.
        String adType = "NULL";

        if (nativeAd instanceof NativeContentAd) {
            adType = "0";
        } else if (nativeAd instanceof NativeAppInstallAd) {
            adType = "1";
        }

        StringBuffer fieldTrace = new StringBuffer();
        // Searches from level 1 down to level 5 and gives up on any object past its 20th field.
        // fieldTrace collects names from the match outward, so JSON in field b of an object held
        // in field a yields b|a|.
        JSONObject nativeAdsJson = findJsonField(nativeAd, 1, 20, 5, fieldTrace);
        boolean isInstallAd = (nativeAd instanceof NativeAppInstallAd);
        AnalyzeData data = collectAdmobInfo(nativeAdsJson, isInstallAd);
        // The debug event is sent only when a session id exists and the search actually found the
        // JSON, since fieldTrace stays empty otherwise.
        if (!TextUtils.isEmpty(sessionId) && fieldTrace.length() > 0) {
            AdEventsTracker.logStarkDebugEvent(sessionId, "U_K", "U_L",
                    "false", data.advertiser, data.pkg, fieldTrace.toString());
        }
        // collectAdmobInfo already copied app_id into an empty advertiser for install ads, so this
        // only clears pkg for other ads that have an app_id but no advertiser.
        if (TextUtils.isEmpty(data.advertiser)) {
            data.pkg = "";
        }
        data.type = adType;
        return data;
    }

    private JSONObject findJsonField(Object object, int level, int maxFieldCount,
                                     int maxLevel, StringBuffer fieldTrace) {
        // Guards against a non-positive starting level; recursion only ever increases it.
        if (level <= 0) {
            return null;
        }

        try {
            Field[] fields = object.getClass().getDeclaredFields();
            // The superclass is used only when the runtime class declares no fields at all, and
            // only one level up.
            if (fields.length == 0) {
                Class<?> superClass = object.getClass().getSuperclass();
                if (superClass != null) {
                    fields = superClass.getDeclaredFields();
                }
            }
            int count = 0;
            for (Field field : fields) {
                count++;
                // On the 21st field the search abandons this object and returns null, and its
                // caller moves on to its own next field.
                if (count > maxFieldCount) {
                    return null;
                }
                // A failure reading one field is swallowed, and the loop moves on to the next
                // field.
                try {
                    field.setAccessible(true);
                    Object fieldObj = field.get(object);
                    // 尝试拿到Admob的Json
                    if (fieldObj != null) {
                        // Common value types, collections and video controllers are skipped
                        // without recursing into them.
                        if (fieldObj instanceof Integer ||
                                fieldObj instanceof String ||
                                fieldObj instanceof Boolean ||
                                fieldObj instanceof Double ||
                                fieldObj instanceof Uri ||
                                fieldObj instanceof List ||
                                fieldObj instanceof Bundle
                                || fieldObj instanceof VideoController) {
                            continue;
                        }
                        if (fieldObj instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) fieldObj;
                            if (jsonObject.has("advertiser")
                                    || jsonObject.has("app_id")) {
                                fieldTrace.append(field.getName()).append("|");
                                return jsonObject;
                            }
                        }

                        // The depth bound also stops endless recursion through objects that
                        // reference each other.
                        if (level < maxLevel) {
                            JSONObject deeperJson = findJsonField(fieldObj, level + 1,
                                    maxFieldCount, maxLevel, fieldTrace);
                            if (deeperJson != null) {
                                fieldTrace.append(field.getName()).append("|");
                                return deeperJson;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    private AnalyzeData collectAdmobInfo(JSONObject jsonObject, boolean isInstall) {
        AnalyzeData data = new AnalyzeData();
        String headline = "";
        String advertiser = "";
        String pkg = "";

        if (jsonObject != null) {
            try {
                headline = jsonObject.optString("headline");
                advertiser = jsonObject.optString("advertiser");
                pkg = jsonObject.optString("app_id");
            } catch (Throwable t) {
            }
        }
        data.headline = headline;
        data.pkg = pkg;
        // For app-install ads with no advertiser, app_id stands in as advertiser. optString
        // returns an empty string for absent keys, and a null JSON leaves all three values empty.
        data.advertiser = isInstall && TextUtils.isEmpty(advertiser) ? pkg : advertiser;
        return data;
    }

}
