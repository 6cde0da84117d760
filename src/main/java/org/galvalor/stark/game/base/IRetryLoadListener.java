package org.galvalor.stark.game.base;

/**
 * Called by LoadRetryStrategy when a retry is due.
 */
public interface IRetryLoadListener {
    void retryLoad();
}
