package org.galvalor.stark.core.offer.model;

import java.util.ArrayList;

/**
 * What the collect server said about the offer ids sent to "check"; failedIds are the ones not to
 * upload. success is false when the answer could not be read.
 */
public class OfferCheckResult {
    public int code;
    public String message;
    public String data;
    public ArrayList<String> failedIds = new ArrayList<>();
    public boolean success;
}
