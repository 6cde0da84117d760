// Stand-in for the maker's analytics library (org.alex.analytics), not the real library: names the
// separate channel an event goes to; the host's IEventsReporter does the logging.
package org.alex.analytics;

public class SimplifyLogger {
    public SimplifyLogger(String channelName) {
    }
}
