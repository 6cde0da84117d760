package org.galvalor.stark.core.natives;

import android.content.Context;
import android.view.View;

/**
 * Routes clicks on an ad view to its ClickInterface.
 */
public class NativeClickHandler {

    public NativeClickHandler(Context context) {
    }

    public void setOnClickListener(View view, final ClickInterface clickInterface) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInterface.handleClick(v);
            }
        });
    }

    /**
     * A null view is ignored; BaseStaticNativeAd clears with null on destroy.
     */
    public void clearOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(null);
        }
    }
}
