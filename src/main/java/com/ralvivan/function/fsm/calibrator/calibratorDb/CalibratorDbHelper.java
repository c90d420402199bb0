/*
 * Opens channeldb.db through ORMLite as a process-wide singleton and hands out one cached Dao per
 * entity class. Schema handling is driven by entityClasses: onCreate builds a table for each
 * listed class when Android creates the file, and onUpgrade drops those tables and calls onCreate
 * again. CalibratorDao gets its Dao through getInstance and then getDao.
 */
package com.ralvivan.function.fsm.calibrator.calibratorDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class CalibratorDbHelper extends OrmLiteSqliteOpenHelper {

    /**
     * ChannelDbFileInstaller copies a file of this same name into the database path, and
     * FieldStrengthDbHelper opens it, so all three work on one SQLite file.
     */
    public final static String DATABASE_NAME = "channeldb.db";// db name
    private static CalibratorDbHelper instance;

    private Map<String, Dao> daoCache = new HashMap<String, Dao>();

    /**
     * Each class listed here is created in onCreate and dropped in onUpgrade, so a new entity has
     * to be added here to get a table.
     */
    private Class[] entityClasses = new Class[]{
            CalibratorBean.class
    };

    private CalibratorDbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * The first caller's context is kept in the helper, and later calls return that instance
     * whatever context they pass. The method is already synchronized, so the inner lock adds no
     * further exclusion.
     */
    public static synchronized CalibratorDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CalibratorDbHelper.class) {
                if (instance == null) {
                    instance = new CalibratorDbHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void close() {
        super.close();
        for (String key : daoCache.keySet()) {
            Dao dao = daoCache.get(key);
        }
    }

    /**
     * Caches by simple class name, so two entity classes with the same simple name in different
     * packages would share one Dao.
     */
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();
        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }
        return dao;
    }


    /**
     * SQLiteOpenHelper calls this only when the file has no schema version yet. A failure on one
     * class stops the loop and leaves the later classes without tables.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            for (Class entityClass : entityClasses) {
                TableUtils.createTable(connectionSource, entityClass);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The constructor passes version 1, so this runs only once that number is raised. Dropping
     * with ignoreErrors true discards every calibration row, and the tables are rebuilt empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
        try {
            for (Class entityClass : entityClasses) {
                TableUtils.dropTable(connectionSource, entityClass, true);
            }
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
