package org.galvalor.stark.core.natives;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.openapi.AdIconView;
import org.galvalor.stark.openapi.NativeMediaView;
import org.galvalor.stark.openapi.NativeViewBinder;

/**
 * The views of one prepare, found in the binder's main view by the binder's ids. A view whose id is
 * unset or not found is null. The icon and media views are kept only when they are the SDK's
 * AdIconView and NativeMediaView (a host layout may bind a plain ImageView as the icon).
 */
public class NativeStaticViewHolder {

    private final View mainView;
    private final TextView titleView;
    private final TextView textView;
    private final TextView callToActionView;
    private final ImageView mainImageView;
    private final NativeMediaView mediaView;
    private final AdIconView adIconView;
    private final ViewGroup adChoiceViewGroup;
    // The bound views that exist, main view and ad-choice group excepted; callers may add to it.
    private final List<View> views = new ArrayList<>();

    public NativeStaticViewHolder(NativeViewBinder viewBinder) {
        mainView = viewBinder.mainView;
        titleView = (TextView) find(viewBinder.titleId);
        textView = (TextView) find(viewBinder.textId);
        callToActionView = (TextView) find(viewBinder.callToActionId);
        mainImageView = (ImageView) find(viewBinder.mainImageId);
        View media = find(viewBinder.mediaViewId);
        mediaView = media instanceof NativeMediaView ? (NativeMediaView) media : null;
        View icon = find(viewBinder.iconImageId);
        adIconView = icon instanceof AdIconView ? (AdIconView) icon : null;
        adChoiceViewGroup = (ViewGroup) find(viewBinder.adChoiceViewGroupId);
        for (View view : new View[]{titleView, textView, callToActionView, mainImageView, media, icon}) {
            if (view != null) {
                views.add(view);
            }
        }
    }

    private View find(int id) {
        if (mainView == null || id == 0) {
            return null;
        }
        return mainView.findViewById(id);
    }

    public View getMainView() {
        return mainView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getMainImageView() {
        return mainImageView;
    }

    public NativeMediaView getMediaView() {
        return mediaView;
    }

    public AdIconView getAdIconView() {
        return adIconView;
    }

    public ViewGroup getAdChoiceViewGroup() {
        return adChoiceViewGroup;
    }

    public List<View> getViews() {
        return views;
    }
}
