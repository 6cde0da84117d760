package org.galvalor.stark.core;

/**
 * A public ad handle given to the host.
 */
public abstract class BaseWrapperAd {
    public abstract boolean isExpired();

    public void destroy() {
    }
}
