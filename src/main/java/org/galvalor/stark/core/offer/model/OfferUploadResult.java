package org.galvalor.stark.core.offer.model;

/**
 * The collect server's answer to "upload". success is false when the answer could not be read.
 */
public class OfferUploadResult {
    public int code;
    public String message;
    public String data;
    public boolean success;
}
