// Stand-in for the display.io SDK, not the real SDK: one placement and its ad requests that have
// not been answered yet.
package io.display.sdk;

import java.util.ArrayList;
import java.util.List;

import io.display.sdk.exceptions.DioSdkException;

public class Placement {
    private final String mId;
    private final List<AdRequest> mPendingRequests = new ArrayList<>();

    Placement(String id) {
        mId = id;
    }

    String getId() {
        return mId;
    }

    public AdRequest newAdRequest() {
        AdRequest request = new AdRequest(this);
        mPendingRequests.add(request);
        return request;
    }

    public boolean hasPendingAdRequests() {
        return !mPendingRequests.isEmpty();
    }

    public AdRequest getLastAdRequest() throws DioSdkException {
        if (mPendingRequests.isEmpty()) {
            throw new DioSdkException("No pending ad request for placement " + mId);
        }
        return mPendingRequests.get(mPendingRequests.size() - 1);
    }

    void onRequestAnswered(AdRequest request) {
        mPendingRequests.remove(request);
    }
}
