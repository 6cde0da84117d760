/*
 * Loads remote and bundled images through Glide and reports the results to the stark image
 * callbacks. Each static helper builds one Glide request, decoding URLs as center-cropped bitmaps
 * at high priority with the source disk cache. It wraps the outcome in a target that forwards
 * success or failure to the caller's listener. The overridden AbstractImageStandard methods only
 * delegate to those helpers. The batch preload shares a countdown and a failure flag across its
 * per-URL targets, so the listener hears one overall result. The class keeps no state between
 * calls.
 */
package org.galvalor.stark.common.image.adapter.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.galvalor.stark.openapi.AbstractImageStandard;
import org.galvalor.stark.openapi.NativeImage;
import org.galvalor.stark.openapi.NativeImageBridge;

public class ImageAdapterGlide extends AbstractImageStandard {

    public static void glidePreLoadImage(final Context context, final ArrayList<String> photoUrls, final NativeImageBridge.ImageBridgeListener imageListener) {
        if (context == null || photoUrls == null || photoUrls.isEmpty() || imageListener == null) {
            return;
        }
        // The countdown starts at the number of URLs, and each callback, success or failure,
        // decrements it once; the flag records whether any URL has failed. Example with three
        // URLs: three successes bring the count 3→2→1→0, and the third one calls onImagesCached
        // with all three images. If the second load fails instead, the flag is set, so reaching 0
        // on the third success reports nothing more.
        final AtomicInteger downloadCounter = new AtomicInteger(photoUrls.size());
        final AtomicBoolean isAnyImageDownloadFailed = new AtomicBoolean(false);
        final ArrayList<NativeImage> nativeImages = new ArrayList<>();

        for (final String url : photoUrls) {
            // An empty URL reports failure at once and ends the loop, so later URLs are never
            // requested. Requests already started still run, but because the flag is already set,
            // none of them can fire a second callback.
            if (TextUtils.isEmpty(url)) {
                isAnyImageDownloadFailed.set(true);
                imageListener.onImagesFailedToCache();
                return;
            }
            final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap response, final GlideAnimation<? super Bitmap> glideAnimation) {
                    final NativeImage nativeImage = new NativeImage(url, new BitmapDrawable(context.getResources(), response));
                    nativeImages.add(nativeImage);

                    if (downloadCounter.decrementAndGet() == 0 && !isAnyImageDownloadFailed.get()) {
                        imageListener.onImagesCached(nativeImages);
                    }
                }

                @Override
                public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // getAndSet means the failure report happens at most once per batch, even when
                    // several loads fail. The decrement keeps the count consistent, although it
                    // can no longer lead to a success report.
                    final boolean previouslyFailed = isAnyImageDownloadFailed.getAndSet(true);
                    downloadCounter.decrementAndGet();

                    if (!previouslyFailed) {
                        imageListener.onImagesFailedToCache();
                    }
                }
            };

            // The application context is used so the request is not bound to the lifecycle of an
            // Activity passed in as the context.
            Glide.with(context.getApplicationContext())
                    .load(url)
                    .asBitmap()
                    .dontAnimate()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .into(target);
        }
    }

    /**
     * Loads a single URL as a bitmap with no view. A null context returns without calling the
     * monitor; otherwise the monitor receives either the decoded bitmap, or the exception together
     * with the URL.
     */
    public static void glideLoadImage(final Context context, final String url, final NativeImageBridge.IResult<Bitmap> loadMonitor) {
        if (context == null) {
            return;
        }
        final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap response, final GlideAnimation<? super Bitmap> glideAnimation) {
                loadMonitor.onSuccess(response);
            }

            @Override
            public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                loadMonitor.onFail(e, url);
            }
        };
        Glide.with(context.getApplicationContext())
                .load(url)
                .asBitmap()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .priority(Priority.HIGH)
                .centerCrop()
                .into(target);
    }

    /**
     * Loads into imageView, showing placeholder while loading and errorImage on failure. A null
     * view or context returns without any callback.
     */
    public static void glideLoadImage(final Context context, final String url, final ImageView imageView,
                                       final Drawable placeholder, final Drawable errorImage,
                                       final NativeImageBridge.IResult<Bitmap> loadMonitor) {
        if (imageView == null || context == null) {
            return;
        }
        // Holding the monitor weakly means this request does not keep the listener alive. If the
        // listener has been collected by the time Glide calls back, the result still reaches the
        // view but no callback is made.
        final WeakReference<NativeImageBridge.IResult<Bitmap>> weakReference = new WeakReference<>(loadMonitor);
        Glide.with(context.getApplicationContext())
                .load(url)
                .asBitmap()
                .placeholder(placeholder)
                .error(errorImage)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .priority(Priority.HIGH)
                .centerCrop()
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The superclass call puts the bitmap into the view before the monitor is
                        // told, so a listener sees the image already displayed.
                        super.onResourceReady(resource, glideAnimation);
                        if (weakReference.get() != null) {
                            weakReference.get().onSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (weakReference.get() != null) {
                            weakReference.get().onFail(e, url);
                        }
                    }
                });
    }

    /**
     * Fetches the URL through downloadOnly, which hands back the downloaded File rather than a
     * decoded bitmap. The monitor may be null; the download then still runs without reporting.
     */
    public static void glideDownloadOnly(Context context, final String url, final NativeImageBridge.IResult<File> loadMonitor) {
        Glide.with(context.getApplicationContext()).load(url)
                .downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        if (loadMonitor != null) {
                            loadMonitor.onSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (loadMonitor != null) {
                            loadMonitor.onFail(e, url);
                        }
                    }
                });
    }

    /**
     * Unlike the URL loaders, this passes the given context straight to Glide.with and skips the
     * memory cache. It sets no placeholder, error image or callback.
     */
    public static void glideLoadResourceId(Context context, Integer resourceId, ImageView imageView) {
        Glide.with(context).load(resourceId).skipMemoryCache(true).dontAnimate().into(imageView);
    }

    @Override
    public void preLoadImage(Context context, ArrayList<String> photoUrls, NativeImageBridge.ImageBridgeListener imageListener) {
        glidePreLoadImage(context, photoUrls, imageListener);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, Drawable placeholder, Drawable errorImage, NativeImageBridge.IResult<Bitmap> loadMonitor) {
        glideLoadImage(context, url, imageView, placeholder, errorImage, loadMonitor);
    }

    @Override
    public void loadImage(Context context, String url, NativeImageBridge.IResult<Bitmap> loadMonitor) {
        glideLoadImage(context, url, loadMonitor);
    }

    @Override
    public void loadLocalResource(Context context, Integer localResourceId, ImageView imageView) {
        glideLoadResourceId(context, localResourceId, imageView);
    }

    @Override
    public void downloadOnly(Context context, String url, NativeImageBridge.IResult<File> loadMonitor) {
        glideDownloadOnly(context, url, loadMonitor);
    }
}
