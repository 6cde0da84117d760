package org.galvalor.stark.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database (STK_T_U_R: tracking urls to retry; STK_O_E: offers to upload). Each open*
 * is paired with a closeDatabase; the database is closed when the last user closes it.
 */
public class DatabaseManager {
    private static final String DB_NAME = "stark_sdk.db";
    private static final int DB_VERSION = 1;

    private static DatabaseManager instance;
    private final SQLiteOpenHelper helper;
    private int openCount;

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseManager(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE STK_T_U_R (t_u TEXT, t_u_r_c INTEGER, t_u_f_t INTEGER, t_u_r_t TEXT)");
                db.execSQL("CREATE TABLE STK_O_E (o_id TEXT, o_l TEXT, o_d TEXT, o_iu TEXT, o_bu TEXT, o_c TEXT,"
                        + " o_s TEXT, o_t TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized SQLiteDatabase openWritableDatabase() {
        SQLiteDatabase db = helper.getWritableDatabase();
        openCount++;
        return db;
    }

    public synchronized SQLiteDatabase openReadableDatabase() {
        SQLiteDatabase db = helper.getReadableDatabase();
        openCount++;
        return db;
    }

    /**
     * A close without a successful open is ignored.
     */
    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0) {
            helper.close();
        }
    }
}
