/*
 * Load callback type whose results carry an InterstitialAd.
 */
package org.galvalor.stark.openapi;

import org.galvalor.stark.core.AdBaseListener;

public interface InterstitialAdListener extends AdBaseListener<InterstitialAd> {
}
