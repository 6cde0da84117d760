/*
 * Reads and writes retry records for tracking requests in the STK_T_U_R table, where each row
 * holds a URL with its retry count, first time and type. Every operation gets the database from
 * DatabaseManager and closes it in a finally block. Any exception is swallowed and logged only
 * when debug is set, so the method returns its default result. One instance is created lazily
 * under a lock on TrackingLock and keeps only the application context.
 */
package org.galvalor.stark.core.tracking.dao

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log
import org.galvalor.stark.core.db.DatabaseManager
import org.galvalor.stark.core.tracking.RetryRequest
import org.galvalor.stark.core.tracking.TrackingLock
import java.util.HashMap

/**
 * Lint's static-field warning is suppressed here; the singleton only ever holds the application
 * context.
 */
@SuppressLint("StaticFieldLeak")
internal class TrackingDao private constructor(private val context: Context) {
    private val tag = "TrackingDao"
    private val debug = false

    /**
     * Column mapping: t_u holds the URL, t_u_r_c the retry count, t_u_f_t the first time and
     * t_u_r_t the type. It is used when a full record is inserted.
     */
    private fun toContentValues(entry: RetryRequest): ContentValues {
        return ContentValues().apply {
            put("t_u", entry.url)
            put("t_u_r_c", entry.retryCount)
            put("t_u_f_t", entry.firstTime)
            put("t_u_r_t", entry.type)
        }
    }

    /**
     * Deletes every row whose URL matches, and returns 0L whatever the number of rows removed and
     * even on error.
     */
    fun deleteTrackRecord(url: String): Long {
        try {
            DatabaseManager.getInstance(context).openWritableDatabase().delete("STK_T_U_R",
                    "t_u=?", arrayOf(url))
        } catch (e: Exception) {
            if (debug) {
                Log.e(tag, "#deleteTrackRecord: Error $e")
            }
        } finally {
            closeDb()
        }
        return 0L
    }

    fun updateTrackRecord(entry: RetryRequest): Int {
        var result = 0
        try {
            val db = DatabaseManager.getInstance(context).openWritableDatabase()
            // try to update
            val cv = ContentValues().apply {
                put("t_u_r_c", entry.retryCount)
            }
            // The update changes only the retry count, so an existing row keeps its first time and
            // type.
            result = db.update("STK_T_U_R", cv, "t_u=?",
                    arrayOf(entry.url))
            // When no row matched, the whole record is inserted. The result is then the new row id
            // narrowed to Int, or -1 if SQLite rejects the insert; after a successful update it is
            // the number of rows changed.
            if (result == 0) {
                // insert here
                result = db.insert("STK_T_U_R", null, toContentValues(entry)).toInt()
            }
        } catch (e: Exception) {
            if (debug) {
                Log.e(tag, "#updateTrackRecord: Error $e")
            }
        } finally {
            closeDb()
        }
        // If the update throws, the result stays 0.
        return result
    }

    fun getTrackRecords(): HashMap<String, RetryRequest> {
        val map = HashMap<String, RetryRequest>()
        var cursor: Cursor? = null
        try {
            cursor = DatabaseManager.getInstance(context).openReadableDatabase().query("STK_T_U_R",
                    arrayOf("t_u", "t_u_r_c",
                            "t_u_f_t", "t_u_r_t"),
                    null, null, null, null, null)
            while (cursor.moveToNext()) {
                val url = cursor.getString(cursor.getColumnIndex("t_u"))
                val retryCount = cursor.getInt(cursor.getColumnIndex("t_u_r_c"))
                val firstTime = cursor.getLong(cursor.getColumnIndex("t_u_f_t"))
                val type = cursor.getString(cursor.getColumnIndex("t_u_r_t"))
                val entry = RetryRequest(url, type, firstTime)
                entry.retryCount = retryCount
                // Rows that share a URL collapse to the last one read.
                map[url] = entry
            }
        } catch (e: Exception) {
            if (debug) {
                Log.e(tag, "#getTrackRecord: Error $e")
            }
        } finally {
            cursor?.close()
            closeDb()
        }
        // On error the map holds whatever rows were read before the failure, possibly none.
        return map
    }

    fun getTrackRecord(url: String): RetryRequest? {
        var cursor: Cursor? = null
        try {
            cursor = DatabaseManager.getInstance(context).openReadableDatabase().query("STK_T_U_R",
                    arrayOf("t_u", "t_u_r_c",
                            "t_u_f_t", "t_u_r_t"),
                    "t_u = ?", arrayOf(url), null, null, null)
            while (cursor.moveToNext()) {
                val trackingUrl = cursor.getString(cursor.getColumnIndex("t_u"))
                val retryCount = cursor.getInt(cursor.getColumnIndex("t_u_r_c"))
                val firstTime = cursor.getLong(cursor.getColumnIndex("t_u_f_t"))
                val type = cursor.getString(cursor.getColumnIndex("t_u_r_t"))
                val entry = RetryRequest(trackingUrl, type, firstTime)
                entry.retryCount = retryCount
                // Only the first matching row is used. Returning inside try still runs finally, so
                // the cursor and the database are closed.
                return entry
            }
        } catch (e: Exception) {
            if (debug) {
                Log.e(tag, "#getTrackRecord: Error $e")
            }
        } finally {
            cursor?.close()
            closeDb()
        }
        return null
    }

    private fun closeDb() {
        DatabaseManager.getInstance(context).closeDatabase()
    }

    companion object {
        @Volatile
        private var instance: TrackingDao? = null

        fun getInstance(context: Context): TrackingDao {
            // Double-checked locking: the volatile field lets the unlocked check see a fully built
            // instance, and the second check stops two threads that both passed the first check
            // from creating two instances.
            if (instance == null) {
                synchronized(TrackingLock::class.java) {
                    if (instance == null) {
                        instance = TrackingDao(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }
}
