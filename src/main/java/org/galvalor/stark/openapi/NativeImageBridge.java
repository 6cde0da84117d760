/*
 * Groups the two callback interfaces image loaders report through: a batch preload listener and a
 * single-result callback that also gets the url that failed.
 */
package org.galvalor.stark.openapi;

import java.util.ArrayList;

/**
 * Callbacks of the image loaders.
 */
public class NativeImageBridge {

    public interface ImageBridgeListener {
        void onImagesCached(ArrayList<NativeImage> images);

        void onImagesFailedToCache();
    }

    public interface IResult<T> {
        void onSuccess(T t);

        void onFail(Exception e, String url);
    }
}
