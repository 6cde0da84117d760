package org.galvalor.stark.core.tracking

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.ConcurrentHashMap

/**
 * The tracking requests waiting for a retry, keyed by url, and the thread their retries run on.
 */
internal class TrackingLock private constructor() {
    private val pending = ConcurrentHashMap<String, RetryRequest>()
    private val handler: Handler

    init {
        val thread = HandlerThread("Tracking_Retry")
        thread.start()
        handler = Handler(thread.looper)
    }

    fun getPending(): ConcurrentHashMap<String, RetryRequest> = pending

    fun postDelayed(runnable: Runnable, delayMs: Long) {
        handler.postDelayed(runnable, delayMs)
    }

    companion object {
        @Volatile
        private var instance: TrackingLock? = null

        /**
         * The context is not kept; it is asked for to match the other tracking singletons.
         */
        fun getInstance(context: Context): TrackingLock {
            if (instance == null) {
                synchronized(TrackingLock::class.java) {
                    if (instance == null) {
                        instance = TrackingLock()
                    }
                }
            }
            return instance!!
        }
    }
}
