// Stand-in for the display.io SDK, not the real SDK: keeps the last consent given in the app's
// SharedPreferences.
package io.display.sdk.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentIManager {
    private final SharedPreferences mPreferences;

    public ConsentIManager(Context context) {
        mPreferences = context.getSharedPreferences("dio_consent", Context.MODE_PRIVATE);
    }

    public void set(ConsentState state, String regulation, long time) {
        mPreferences.edit()
                .putString("state", state.name())
                .putString("regulation", regulation)
                .putLong("time", time)
                .apply();
    }
}
