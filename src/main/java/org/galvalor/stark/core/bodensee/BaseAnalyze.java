package org.galvalor.stark.core.bodensee;

import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads a network's native ad object. Adapters register their analyzer under their simple class
 * name (e.g. "FacebookNative") when they init.
 */
public abstract class BaseAnalyze {
    public static Map<String, Class<? extends BaseAnalyze>> canAnalyzeCache = new ConcurrentHashMap<>();

    /**
     * bundle holds "session_id_s"; ad is the network's ad object.
     */
    public abstract AnalyzeData analyzeAd(Bundle bundle, Object ad);

    /**
     * Follows the named fields from object, each looked up in its holder's class or a superclass,
     * and returns the last one's value; null when an object on the way is null or lacks the field.
     */
    protected Object getFieldInstanceInChain(Object object, String... fieldNames) throws IllegalAccessException {
        for (String fieldName : fieldNames) {
            if (object == null) {
                return null;
            }
            Field field = null;
            for (Class<?> c = object.getClass(); c != null && field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(fieldName);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            if (field == null) {
                return null;
            }
            field.setAccessible(true);
            object = field.get(object);
        }
        return object;
    }
}
