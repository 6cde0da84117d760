/*
 * Load result callback: either the loaded ad of type T, or an error code.
 */
package org.galvalor.stark.core;

public interface AdBaseListener<T> {
    void onAdLoaded(T ad);

    void onAdFail(AdErrorCode errorCode);
}
