// Stand-in for the display.io SDK, not the real SDK: the consent states the adapter passes.
package io.display.sdk.consent;

public enum ConsentState {
    CONSENT_PERSONALIZED_ADS,
    CONSENT_NON_PERSONALIZED_ADS
}
