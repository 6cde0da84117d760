package org.galvalor.stark.openapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.galvalor.stark.core.natives.NativeStaticViewHolder;

/**
 * Container for an ad's main media: either an image loaded from a url or a network's own media
 * view. Each add replaces what was shown before.
 */
public class NativeMediaView extends FrameLayout {

    public NativeMediaView(Context context) {
        super(context);
    }

    public NativeMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addMediaView(NativeStaticViewHolder holder, String imageUrl) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addMediaView(imageView, holder, null);
        NativeImageHelper.loadImage(imageView, imageUrl);
    }

    public void addMediaView(View mediaView, NativeStaticViewHolder holder, Object extra) {
        removeAllViews();
        addView(mediaView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
