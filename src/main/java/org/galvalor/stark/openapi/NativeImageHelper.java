/*
 * Static entry points that ask ImageLoadFactory for a loader on every call and forward the request
 * to it.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

import org.galvalor.stark.common.image.ImageLoadFactory;

/**
 * Loads ad images through the loader from ImageLoadFactory.
 */
public class NativeImageHelper {

    public static void loadImage(ImageView imageView, String url) {
        AbstractImageStandard imageLoader = ImageLoadFactory.INSTANCE.createImageLoader();
        // When the factory returns null, both methods return silently: the view gets no image, and
        // the preload listener is never called.
        if (imageLoader != null) {
            // Placeholder, error image and result callback are all passed as null.
            imageLoader.loadImage(imageView.getContext(), url, imageView, null, null, null);
        }
    }

    public static void preloadImage(Context context, ArrayList<String> urls, NativeImageBridge.ImageBridgeListener listener) {
        AbstractImageStandard imageLoader = ImageLoadFactory.INSTANCE.createImageLoader();
        if (imageLoader != null) {
            imageLoader.preLoadImage(context, urls, listener);
        }
    }
}
