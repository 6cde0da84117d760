// Stand-in for the AppLovin native API, not the real SDK: a load error with its numeric code
// (14 is no fill, as ApplovinNative maps it).
package com.applovin.api;

public class AdError {
    public static final int ERROR_NO_FILL = 14;

    private final int mErrorCode;
    private final String mErrorMessage;

    public AdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
