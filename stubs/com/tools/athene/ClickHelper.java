// Stand-in for the Athena click SDK, not the real SDK: a deep link opens the request's landing
// page in whatever app views it.
package com.tools.athene;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ClickHelper {

    public static void prepare(Context context, AdRequest request) {
        // The real SDK resolves the landing page ahead of the click here; the stand-in opens
        // landing pages as given, so there is nothing to prepare.
    }

    /**
     * True when an activity took the landing page, false when none could.
     */
    public static boolean openDeepLink(Context context, AdRequest request) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getLandingPage()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
