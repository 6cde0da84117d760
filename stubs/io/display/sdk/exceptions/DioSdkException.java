// Stand-in for the display.io SDK, not the real SDK: its checked exception.
package io.display.sdk.exceptions;

public class DioSdkException extends Exception {
    public DioSdkException(String message) {
        super(message);
    }
}
