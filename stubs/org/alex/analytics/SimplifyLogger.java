// Stand-in for the maker's analytics library (org.alex.analytics), not the real library: names the
// separate channel an event goes to; the host's IEventsReporter does the logging.
package org.alex.analytics;

public class SimplifyLogger {
    private final String mChannelName;

    public SimplifyLogger(String channelName) {
        mChannelName = channelName;
    }

    public String getChannelName() {
        return mChannelName;
    }
}
