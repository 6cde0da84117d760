/*
 * Holds one tracking URL waiting to be resent and lengthens the wait on each retry. Equality and
 * hashing depend on url alone, so set or map lookups treat two requests for the same URL as one
 * whatever their type or firstTime.
 */
package org.galvalor.stark.core.tracking

import org.galvalor.stark.core.StarkGlobalParameter
import org.galvalor.stark.core.tracking.dao.TrackingDao

internal class RetryRequest(val url: String, val type: String, val firstTime: Long) {
    var retryCount: Int = 0

    /**
     * Hashing uses only url, so type and firstTime do not separate requests.
     */
    override fun hashCode(): Int {
        return url.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        try {
            if (other is RetryRequest) {
                return url == other.url
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Objects that are not RetryRequest fall back to identity equality.
        return super.equals(other)
    }

    // The delay grows with each retry; after the third retry the request is dropped.
    fun retry() {
        retryCount++
        val delay = when (retryCount) {
            2 -> 60 * 1000L
            3 -> 300 * 1000L
            else -> 10 * 1000L
        }
        val context = StarkGlobalParameter.getStarkContext()
        if (context != null) {
            if (retryCount > 3) {
                TrackingLock.getInstance(context).getPending().remove(url)
                TrackingDao.getInstance(context).deleteTrackRecord(url)
                return
            }
            TrackingLock.getInstance(context).postDelayed(Runnable {
                TrackingSender.send(url, context, null, type, delay)
            }, delay)
        }
    }
}
