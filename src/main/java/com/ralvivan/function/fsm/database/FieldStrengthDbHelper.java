/*
 * Gives raw SQL access to the prebuilt channeldb.db through one shared SQLiteOpenHelper,
 * reference-counted so several users share the connection. getInstance hands out the instance and
 * counts the caller. close undoes one count and really closes only at zero. onCreate and onUpgrade
 * do nothing, so the tables must already be in the file that ChannelDbFileInstaller copies.
 */
package com.ralvivan.function.fsm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.ralvivan.function.fsm.autotest.BaseLogic;

public class FieldStrengthDbHelper extends SQLiteOpenHelper {

    private static final String PACKAGE_NAME = "com.ralvivan.function.fieldstrengthmeter";
    private static final String DATA_PATH = "/data"
            + Environment.getDataDirectory().getAbsolutePath() + "/"
            + PACKAGE_NAME;

    private static final String DATABASE_NAME = "channeldb.db";// db name
    private static final int DATABASE_VERSION = 1;// db version

    private static FieldStrengthDbHelper instance;

    /**
     * Number of getInstance calls not yet matched by close; each user has to call close exactly
     * once.
     */
    private static int openCount = 0;

    private FieldStrengthDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static FieldStrengthDbHelper getInstance(Context context) {
        // Returns null without counting when the context is null or BaseLogic.dbReady is still
        // false, so callers must check the result before using it.
        if (context == null || !(context instanceof Context)|| !BaseLogic.dbReady) {
            return null;
        }
        if (instance == null) {
            instance = new FieldStrengthDbHelper(context);;
        }
        // Counts even when an existing instance is returned. For example, two callers bring the
        // count to 2, and the file stays open until both have closed.
        openCount++;
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns 0 once the update has run and -1 if it threw. The number of changed rows is not
     * passed on, so 0 also covers an update that matched nothing.
     */
    public int updateRows(final String tableName, final ContentValues values,
                          final String whereClause, final String[] whereArgs) {
        int count = -1;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.update(tableName, values, whereClause, whereArgs);
            count = 0;
        } catch (SQLException e) {

        }
        return count;
    }

    /**
     * The catch returns -1 before setTransactionSuccessful is reached, so endTransaction in
     * finally rolls the statement back; 0 means the statement was committed.
     */
    public int execInTransaction(String sql, Object[] bindArgs) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return -1;
        } finally {
            db.endTransaction();
        }
        return 0;
    }

    public int execSql(String sql) {
        int count = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(sql);
            count = 0;
        } catch (SQLException e) {
        }
        return count;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor rawQuery2(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery(sql,null);
    }

    /**
     * When the count reaches zero, the connection is closed and instance is cleared, so the next
     * getInstance builds a fresh helper.
     */
    @Override
    public synchronized void close() {
        openCount--;
        if (openCount == 0) {
            super.close();
            instance = null;
        }
    }

    /**
     * Looks the trimmed name up in sqlite_master; returns false for a null name, a missing table
     * or any exception.
     */
    public boolean tableExists(String tableName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});

            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

}
