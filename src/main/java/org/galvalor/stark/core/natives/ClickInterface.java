package org.galvalor.stark.core.natives;

import android.view.View;

/**
 * Receives clicks set up by NativeClickHandler.
 */
public interface ClickInterface {
    void handleClick(View view);
}
