// Stand-in for Facebook Audience Network, not the real SDK: the view a native ad's icon goes in.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
    public AdIconView(Context context) {
        super(context);
    }
}
