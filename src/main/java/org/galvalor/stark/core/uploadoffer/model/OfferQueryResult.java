package org.galvalor.stark.core.uploadoffer.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stored offers read back from STK_O_E: their ids in row order, and each offer by id.
 */
public class OfferQueryResult {
    public ArrayList<String> ids = new ArrayList<>();
    public HashMap<String, OfferUploadItem> offers = new HashMap<>();
}
