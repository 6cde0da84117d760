/*
 * Plain data holder for one collected native ad; every field is public and mutable, and the
 * constructor copies its eight arguments into the fields without checks.
 */
package org.galvalor.stark.core.uploadoffer.model;

/**
 * One collected native ad, as kept in table STK_O_E and sent in the offer upload.
 */
public class OfferUploadItem {
    public String offerResourceId;
    public String link;
    public String description;
    public String iconUrl;
    public String bannerUrl;
    public String category;
    public String title;
    public String source;

    /**
     * All arguments are Strings in field order, so two of them swapped by a caller would not be
     * caught by the type system.
     */
    public OfferUploadItem(String offerResourceId, String link, String description, String iconUrl,
                           String bannerUrl, String category, String title, String source) {
        this.offerResourceId = offerResourceId;
        this.link = link;
        this.description = description;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
        this.category = category;
        this.title = title;
        this.source = source;
    }
}
