// Stand-in for the display.io SDK, not the real SDK: told when Controller.init is done.
package io.display.sdk.listeners;

public interface SdkInitListener {
    void onInit();

    void onInitError(String message);
}
