/*
 * Contract for an image loading backend: preloading a batch of urls, loading into a view or into a
 * bitmap callback, showing a local resource, and downloading to a file. NativeImageHelper reaches
 * an implementation through ImageLoadFactory.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * An image loader, as ImageLoadFactory creates it. Subclasses need a public no-argument
 * constructor.
 */
public abstract class AbstractImageStandard {

    /**
     * Results for the whole batch come back through the listener, as either the list of cached
     * images or a single failure call.
     */
    public abstract void preLoadImage(Context context, ArrayList<String> photoUrls, NativeImageBridge.ImageBridgeListener imageListener);

    /**
     * NativeImageHelper passes null for placeholder, error image and monitor, so an implementation
     * has to accept all three as null.
     */
    public abstract void loadImage(Context context, String url, ImageView imageView, Drawable placeholder, Drawable errorImage, NativeImageBridge.IResult<Bitmap> loadMonitor);

    public abstract void loadImage(Context context, String url, NativeImageBridge.IResult<Bitmap> loadMonitor);

    public abstract void loadLocalResource(Context context, Integer localResourceId, ImageView imageView);

    public abstract void downloadOnly(Context context, String url, NativeImageBridge.IResult<File> loadMonitor);
}
