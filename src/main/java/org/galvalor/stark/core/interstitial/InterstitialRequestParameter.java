package org.galvalor.stark.core.interstitial;

import org.galvalor.stark.core.natives.NativeRequestParameter;

/**
 * A native parameter too, so a native source can fill an interstitial slot.
 */
public class InterstitialRequestParameter extends NativeRequestParameter {
}
