// Stand-in for the maker's request library (org.zeus), not the real library: a parsed result.
package org.zeus;

public class k<T> {
    private final T mResult;

    public k(T result) {
        mResult = result;
    }

    public T a() {
        return mResult;
    }
}
