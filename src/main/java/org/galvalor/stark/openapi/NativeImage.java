/*
 * Pairs an ad image url with the drawable for it. The drawable stays null unless it is given to
 * the two-argument constructor or set later through setDrawable.
 */
package org.galvalor.stark.openapi;

import android.graphics.drawable.Drawable;

/**
 * An ad image: its url and, once loaded, its drawable.
 */
public class NativeImage {

    private String url;
    private Drawable drawable;

    public NativeImage(String url) {
        this.url = url;
    }

    public NativeImage(String url, Drawable drawable) {
        this.url = url;
        this.drawable = drawable;
    }

    public String getUrl() {
        return url;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
