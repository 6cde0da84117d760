package org.galvalor.stark.core.bodensee;

/**
 * What an analyzer read from a network's native ad.
 */
public class AnalyzeData {
    public String headline;
    public String advertiser;
    public String pkg;
    public String type;
}
