/*
 * Stores offers waiting to be uploaded in the STK_O_E table and reads them back in batches. One
 * instance per process is built from the application context. Every public method takes the same
 * class-wide lock, opens a database through DatabaseManager and calls closeDatabase in finally, so
 * calls never overlap. Errors are swallowed and reported through return values (false, -1, 0 or an
 * unfilled result), and they are logged only when debug is set.
 */
package org.galvalor.stark.core.uploadoffer.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log
import org.galvalor.stark.core.db.DatabaseManager
import org.galvalor.stark.core.uploadoffer.model.OfferQueryResult
import org.galvalor.stark.core.uploadoffer.model.OfferUploadItem

class OfferDao private constructor(private var context: Context) {

    private val tag = "Stark.UploadOffer.OfferDao"

    private var debug = false

    companion object {
        /**
         * Volatile so that the double-checked null test below sees a fully built instance from
         * other threads.
         */
        @Volatile
        private var instance: OfferDao? = null

        fun obtain(context: Context): OfferDao {
            if (instance == null) {
                synchronized(OfferDao::class.java) {
                    if (instance == null) {
                        // Keeps the application context, so the singleton does not hold an
                        // activity; contexts passed on later calls are ignored.
                        instance = OfferDao(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Checks whether an offer with the same resource id is already stored.
     */
    fun isOfferInserted(entry: OfferUploadItem): Boolean {
        // Locks the same class monitor that obtain uses, so a lookup also waits for instance
        // creation and for every other DAO call.
        synchronized(OfferDao::class.java) {
            var cursor: Cursor? = null
            try {
                val database = DatabaseManager.getInstance(context).openReadableDatabase()
                // Matches on o_id only, the column that deleteRecord also uses as the key.
                cursor = database.query("STK_O_E", null, "o_id=?", arrayOf(entry.offerResourceId), null, null, null)
                return cursor.count > 0
            } catch (e: Exception) {
                if (debug) {
                    Log.e(tag, " #isInsertedOffer : Error ", e)
                }
            } finally {
                cursor?.close()
                // Runs after the return value has been computed, so cursor.count is read while the
                // database is still open.
                releaseDatabase()
            }
            return false
        }
    }

    private fun releaseDatabase() {
        DatabaseManager.getInstance(context).closeDatabase()
    }

    fun addOfferRecord(entry: OfferUploadItem): Long {
        if (debug) {
            Log.d(tag, "StarkOfferInfoEntry : $entry")
        }
        synchronized(OfferDao::class.java) {
            try {
                val contentValues = entry.toContentValues()
                val database = DatabaseManager.getInstance(context).openWritableDatabase()
                // insert returns the new row id, or -1 when SQLite rejects the row; exceptions
                // also give -1, so callers cannot tell the two apart.
                return database.insert("STK_O_E", null, contentValues)
            } catch (e: Exception) {
                if (debug) {
                    Log.e(tag, " #addOfferRecord : Error ", e)
                }
                return -1
            } finally {
                releaseDatabase()
            }
        }
    }

    fun deleteRecord(offerId: String): Int {
        synchronized(OfferDao::class.java) {
            try {
                val database = DatabaseManager.getInstance(context).openWritableDatabase()
                // Returns the number of rows deleted, which is 0 for an unknown id or an error.
                return database.delete("STK_O_E","o_id=?", arrayOf(offerId))
            } catch (e: Exception) {
                if (debug) {
                    Log.e(tag, "#deleteTrackRecord: Error", e)
                }
            } finally {
                releaseDatabase()
            }
            return 0
        }
    }

    fun getOfferSize(): Int {
        synchronized(OfferDao::class.java) {
            var cursor: Cursor? = null
            try {
                val database = DatabaseManager.getInstance(context).openReadableDatabase()
                // Counts by loading every row into a cursor and reading its count.
                cursor = database.rawQuery("select * from STK_O_E ", null)
                return cursor.count
            } catch (e: Exception) {
                if (debug) {
                    Log.e(tag, "#getOfferSize: Error ", e)
                }
            } finally {
                cursor?.close()
                releaseDatabase()
            }
            return 0
        }
    }

    fun getOfferRecord(limit: Int): OfferQueryResult {
        synchronized(OfferDao::class.java) {
            var cursor: Cursor? = null
            val map = HashMap<String, OfferUploadItem>()
            val list = ArrayList<String>()
            val result = OfferQueryResult()
            try {
                val database = DatabaseManager.getInstance(context).openReadableDatabase()
                // limit is placed directly into the SQL text. The rows become both an id list in
                // cursor order and a map keyed by o_id.
                cursor = database.rawQuery("select * from STK_O_E DESC limit $limit", null)
                while (cursor.moveToNext()) {
                    val offerId = cursor.getString(cursor.getColumnIndex("o_id"))
                    val link = cursor.getString(cursor.getColumnIndex("o_l"))
                    val description = cursor.getString(cursor.getColumnIndex("o_d"))
                    val iconUrl = cursor.getString(cursor.getColumnIndex("o_iu"))
                    val bannerUrl = cursor.getString(cursor.getColumnIndex("o_bu"))
                    val category = cursor.getString(cursor.getColumnIndex("o_c"))
                    val source = cursor.getString(cursor.getColumnIndex("o_s"))
                    val title = cursor.getString(cursor.getColumnIndex("o_t"))
                    // With duplicate o_id rows the map keeps the last row, while the list gets the
                    // id once per row: two rows with id a give ids [a, a] and one map entry.
                    map[offerId] = OfferUploadItem(offerId, link, description, iconUrl, bannerUrl, category, title, source)
                    list.add(offerId)
                }
                // Set only after the loop completes, so an error partway through leaves ids and
                // offers as OfferQueryResult initialises them.
                result.ids = list
                result.offers = map
            } catch (e: Exception) {
                if (debug) {
                    Log.e(tag, "#getOfferRecord: Error ", e)
                }
            } finally {
                cursor?.close()
                releaseDatabase()
            }
            return result
        }
    }

    /**
     * Writes the same column names that getOfferRecord reads, so a column added here must be read
     * there too for it to round-trip.
     */
    private fun OfferUploadItem.toContentValues(): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("o_id", this.offerResourceId)
        contentValues.put("o_l", this.link)
        contentValues.put("o_d", this.description)
        contentValues.put("o_iu", this.iconUrl)
        contentValues.put("o_bu", this.bannerUrl)
        contentValues.put("o_s", this.source)
        contentValues.put("o_t", this.title)
        contentValues.put("o_c", this.category)
        return contentValues
    }
}
