package org.galvalor.stark.openapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.galvalor.stark.core.natives.NativeStaticViewHolder;

/**
 * Container for an ad's icon: either an image loaded from a url or a network's own icon view.
 * Each add replaces what was shown before.
 */
public class AdIconView extends FrameLayout {

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addAIconView(NativeStaticViewHolder holder, String url) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addAIconView(imageView, holder, null);
        NativeImageHelper.loadImage(imageView, url);
    }

    public void addAIconView(View iconView, NativeStaticViewHolder holder, Object extra) {
        removeAllViews();
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
