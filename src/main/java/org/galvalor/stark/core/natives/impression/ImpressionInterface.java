package org.galvalor.stark.core.natives.impression;

import android.view.View;

/**
 * An ad whose impression ImpressionTracker records.
 */
public interface ImpressionInterface {

    /** Share of the view's area, in percent, that must be on screen. */
    int getImpressionMinPercentageViewed();

    /** How long, in ms, the view must stay on screen. */
    int getImpressionMinTimeViewed();

    void recordImpression(View view);

    boolean isImpressionRecorded();

    void setImpressionRecorded();
}
