/*
 * Load outcomes, each with a numeric-string code and a short message. 200 means success, 1001 to
 * 1020 are load and mediation errors, 2001 is for the strategy update, and 3001 to 3005 are for
 * offer updates.
 */
package org.galvalor.stark.core;

/**
 * Result codes of a load. RESULT_0K's code "200" is the one the game layer logs as a fill.
 */
public enum AdErrorCode {
    /**
     * Spelled with a zero, not the letter O; references must use this exact name.
     */
    RESULT_0K("200", "ok"),
    NETWORK_NO_FILL("1001", "network no fill"),
    NETWORK_TIMEOUT("1002", "network timeout"),
    NETWORK_INVALID_PARAMETER("1003", "invalid parameter"),
    NETWORK_INVALID_REQUEST("1004", "invalid request"),
    NETWORK_RETURN_NULL_RESULT("1005", "network returned null"),
    CONNECTION_ERROR("1006", "connection error"),
    SERVER_ERROR("1007", "server error"),
    INTERNAL_ERROR("1008", "internal error"),
    MEDIATION_INTERNAL_ERROR("1009", "mediation internal error"),
    UNSPECIFIED("1010", "unspecified"),
    LOAD_TOO_FREQUENTLY("1011", "load too frequently"),
    SOURCE_IN_INTERVAL_LIMIT("1012", "source in interval limit"),
    SOURCE_IN_TOO_FREQUENT_PROTECTION("1013", "source in too frequent protection"),
    NATIVE_AD_STATIC_ERROR("1014", "native ad static error"),
    ALREADY_CACHE_AD_TYPE("1015", "already cached ad type"),
    CONTEXT_ERROR("1016", "context error"),
    NO_APPKEY("1017", "no app key"),
    AD_POSITION_CLOSED("1018", "ad position closed"),
    LOAD_AD_NOT_ALLOWED("1019", "load not allowed by host"),
    IMAGE_PREPARE_FAIL("1020", "images could not be prepared"),
    UPDATE_STRATEGY_FAIL("2001", "update strategy fail"),
    UPDATE_OFFER_FAIL("3001", "update offer fail"),
    UPDATE_OFFER_FAIL_INVALID("3002", "offer result invalid"),
    UPDATE_OFFER_FAIL_EXPIRED("3003", "offers expired"),
    UPDATE_OFFER_FAIL_SERVER("3004", "offer server error"),
    UPDATE_OFFER_FAIL_PARSE("3005", "offer parse error");

    /**
     * The code as text, e.g. "1011" for LOAD_TOO_FREQUENTLY; codes compare as strings.
     */
    public final String code;
    /**
     * Short English description, e.g. "network no fill" for NETWORK_NO_FILL.
     */
    public final String message;

    AdErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
