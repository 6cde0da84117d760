/*
 * Keeps an in-memory ConcurrentHashMap from source tag to class name; entries last only as long as
 * the process, and the Context arguments are not read.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps source tags to class names
 */
public class StarkClassNameManager {
    private static final boolean DEBUG = false;

    private static final String NAME_CLASS_NAME_MAP = "stark_cn_map";

    private static final Map<String, String> classNameMap = new ConcurrentHashMap<>();
    /**
     * 初始化类名对应图
     */
    public static void initClassNameMap(Context context, String sourceTag, String className) {
        // A later call with the same tag replaces the earlier class name; ConcurrentHashMap
        // rejects a null tag or class name with NullPointerException.
        classNameMap.put(sourceTag, className);
    }

    /**
     * sourceTag 为key
     */
    public static String getClassNameBySourceTag(Context context, String sourceTag) {
        // Returns null for a tag that was never registered.
        return classNameMap.get(sourceTag);
    }
}
