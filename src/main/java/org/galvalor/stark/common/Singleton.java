package org.galvalor.stark.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Networks whose SDK holds one ad at a time. A SINGLETON network gets one load per group; a
 * SINGLETON_SAME_PID network one load per placement id.
 */
public class Singleton {
    public enum SingletonType {
        NONE, SINGLETON, SINGLETON_SAME_PID
    }

    private static final Map<String, SingletonType> TYPES = new HashMap<>();

    static {
        // AdMob hands back one shared rewarded-video instance.
        TYPES.put("org.galvalor.stark.admob.adapter.AdmobRewardAd", SingletonType.SINGLETON);
        TYPES.put("org.galvalor.stark.display.adapter.DisplayInterstitial", SingletonType.SINGLETON_SAME_PID);
    }

    public static SingletonType getSingletonType(String sampleClassName) {
        SingletonType type = TYPES.get(sampleClassName);
        return type == null ? SingletonType.NONE : type;
    }
}
