// Stand-in for Facebook Audience Network, not the real SDK: the view a native ad's media goes in.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
