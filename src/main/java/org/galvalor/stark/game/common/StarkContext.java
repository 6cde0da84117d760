package org.galvalor.stark.game.common;

import android.content.Context;

/**
 * The application context of the game layer, set by MediationManager.init. Null before that.
 */
public class StarkContext {
    public static Context sContext;
}
