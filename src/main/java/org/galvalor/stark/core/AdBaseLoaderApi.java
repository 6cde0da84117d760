/*
 * Loader contract: start a load, set its listener, query progress and release it.
 */
package org.galvalor.stark.core;

public interface AdBaseLoaderApi<L> {
    void load();

    void setAdListener(L adListener);

    boolean isLoading();

    void destroy();
}
