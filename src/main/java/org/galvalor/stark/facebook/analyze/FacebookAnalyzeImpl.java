package org.galvalor.stark.facebook.analyze;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.ads.NativeAd;

import java.util.HashSet;

import org.galvalor.stark.core.bodensee.AnalyzeData;
import org.galvalor.stark.core.bodensee.BaseAnalyze;

public class FacebookAnalyzeImpl extends BaseAnalyze {
    // Obfuscated field names inside the Facebook SDK, read by reflection
    private static final String FAC_FIELD_IMP = "a";
    private static final String FCB_FIELD_AD = "a";
    private static final String FIELD_AD_D = "d";
    private static final String FIELD_AD_I = "i";
    private static final String FIELD_URI_STRING = "uriString";
    private static final String FIELD_PACKAGE = "o";


    @Override
    public AnalyzeData analyzeAd(Bundle bundle, Object sourceObject) {
        return analyzeFbAd((NativeAd) sourceObject);
    }

    private AnalyzeData analyzeFbAd(NativeAd
                                            fcbNativeAd) {
        if (fcbNativeAd == null) {
            return null;
        }

        String pkg = "";
        String actionType = "NULL";
        try {
            Object impObj = getFieldInstanceInChain(fcbNativeAd, FAC_FIELD_IMP);
            String uri = (String) getFieldInstanceInChain(impObj, FCB_FIELD_AD, FIELD_AD_D, FIELD_URI_STRING);
            if (!TextUtils.isEmpty(uri)) {
                String advertiser;
                if (uri.startsWith("fbad://open_link")) {
                    actionType = "0";
                    advertiser = parseFbContentAdAdvertiser(uri);
                    pkg = (String) getFieldInstanceInChain(impObj, FIELD_AD_I);
                } else if (uri.startsWith("fbad://store")) {
                    actionType = "1";
                    advertiser = parseFbInstallAdAdvertiser(uri);
                    Object packageSet = getFieldInstanceInChain(impObj, FIELD_PACKAGE);
                    // 只处理HashSet类型
                    if (packageSet != null && packageSet instanceof HashSet) {
                        pkg = packageSet.toString();
                    }
                } else {
                    advertiser = "";
                }

                if (TextUtils.isEmpty(pkg)) {
                    pkg = TextUtils.isEmpty(advertiser) ? uri : advertiser;
                }
            }
        } catch (Throwable t) {
        }
        AnalyzeData data = new AnalyzeData();
        data.headline = fcbNativeAd.getAdHeadline();
        data.advertiser = fcbNativeAd.getAdvertiserName();
        data.pkg = pkg;
        data.type = actionType;
        return data;
    }

    private String parseFbContentAdAdvertiser(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }

        try {
            String[] dataArray = data.split("%3A%2F%2F");
            if (dataArray != null && dataArray.length > 1) {
                String packagePart = dataArray[1];
                if (!TextUtils.isEmpty(packagePart)) {
                    String[] packageNameArray = packagePart.split("%2F");
                    if (packageNameArray != null && packageNameArray.length > 0) {
                        return packageNameArray[0];
                    }
                }
            }
        } catch (Exception e) {
        }

        return "";
    }

    private String parseFbInstallAdAdvertiser(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }

        try {
            String[] dataArray = data.split("&");
            if (dataArray != null && dataArray.length > 0) {
                String idStr = dataArray[0];
                if (!TextUtils.isEmpty(idStr)) {
                    String[] packageNameArray = idStr.split("=");
                    if (packageNameArray != null && packageNameArray.length > 1) {
                        return packageNameArray[1];
                    }
                }
            }
        } catch (Exception e) {

        }

        return "";
    }
}
