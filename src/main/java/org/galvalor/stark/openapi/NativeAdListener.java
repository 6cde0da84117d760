/*
 * Load callback type whose results carry a NativeAd.
 */
package org.galvalor.stark.openapi;

import org.galvalor.stark.core.AdBaseListener;

public interface NativeAdListener extends AdBaseListener<NativeAd> {
}
