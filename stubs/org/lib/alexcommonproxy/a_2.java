// Stand-in for the maker's alex common proxy library (org.lib.alexcommonproxy), not the real
// library: a(handler) keeps the handler that the maker's libraries send their events to.
package org.lib.alexcommonproxy;

import android.os.Bundle;

public class a_2 {
    private static a_3 sHandler;

    public static void a(a_3 handler) {
        sHandler = handler;
    }

    public static abstract class a_3 {
        public abstract void logEvent(int evtId, Bundle bundle);

        public abstract void logEvent(String channel, int evtId, Bundle bundle);
    }
}
