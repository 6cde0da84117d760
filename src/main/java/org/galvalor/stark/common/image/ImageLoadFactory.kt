/*
 * Chooses the image loader implementation handed to callers. A class registered through
 * putImageLoader is instantiated by reflection on each createImageLoader call. If none is
 * registered, or instantiation fails, a Glide-backed adapter is returned when Glide is on the
 * classpath. The registered class is process-wide state, so it must be set before loaders are
 * created.
 */
package org.galvalor.stark.common.image

import android.util.Log
import org.galvalor.stark.common.image.adapter.glide.ImageAdapterGlide
import org.galvalor.stark.openapi.AbstractImageStandard

object ImageLoadFactory {

    private val DEBUG = false
    private var imageLoaderClass: Class<out AbstractImageStandard>? = null

    private var TAG = "ImageLoadFactory"

    /**
     * A null argument is ignored, so a registered class can be replaced but never cleared.
     */
    fun putImageLoader(loaderClass: Class<out AbstractImageStandard>?) {
        if (loaderClass == null) return
        ImageLoadFactory.imageLoaderClass = loaderClass
    }

    fun createImageLoader(): AbstractImageStandard? {
        if (imageLoaderClass == null) {
            val defaultImageLoader = createDefaultImageLoader()
            if (defaultImageLoader != null)
                return defaultImageLoader
            else
                throw IllegalArgumentException("Please select the default picture frame")
        } else {
            return try {
                // Needs an accessible no-argument constructor; every call yields a new instance.
                imageLoaderClass!!.newInstance()
            } catch (e: InstantiationException) {
                createDefaultImageLoader()
            } catch (e: IllegalAccessException) {
                createDefaultImageLoader()
            }
        }
    }

    /**
     * use Glide
     */
    fun createDefaultImageLoader(): AbstractImageStandard? {
        try {
            Class.forName("com.bumptech.glide.Glide")?.let { clazz ->
                return ImageAdapterGlide()
            } ?: return null
        } catch (e: ClassNotFoundException) {
            // A missing Glide class ends up here, so the method returns null instead of throwing.
            if (DEBUG) {
                Log.e(TAG, "#createDefaultImageLoader: Error $e")
            }
            return null
        }
    }
}
