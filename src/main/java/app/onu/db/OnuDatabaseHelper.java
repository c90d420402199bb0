/*
 * ORMLite open helper that keeps the ONU configuration database in a folder chosen by device
 * support and model. The constructor makes sure the folder exists, creates the database file and
 * its tables if missing, and on supported devices opens the folder and file permissions; BaseDao
 * obtains it through OpenHelperManager. The readable and writable getters are overridden to open
 * the file at the static databasePath, so every open and the file deletion depend on a constructor
 * having set that path first.
 */
package app.onu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.device.DeviceInfo;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvivan.support.openapi.SdkInfo;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.Logger;
import com.ralvivan.support.util.ShellUtil;

import java.io.File;
import java.sql.SQLException;

public class OnuDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private final String LOG_TAG = OnuDatabaseHelper.class.getName();
    private static final String DATABASE_NAME = "OnuConfig3.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Static and overwritten by every constructor call, so the latest instance decides the path
     * all instances open.
     */
    private static String databasePath;
    private static String journalPath;
    private String dbDirectory;

    /**
     * One table per class; onCreate creates them in this order and onUpgrade drops and recreates
     * the same list, so a new entity must be added here.
     */
    private Class[] ENTITY_CLASSES = new Class[] {
            com.ralvivan.support.openapi.onu.bean.DeviceInfo.class,
            ItmsConfig.class,
            ItmsAuthInfo.class,
            LoidAuthInfo.class,
            Wan.class,
            Wan.PPPoE.class,
            Wan.NetInfo.class,
            AreaCodeInfo.class
    };

    private Context context;

    public OnuDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null,DATABASE_VERSION);

        String dbDirPrefix;
        // ST306B, ST307 and ST317 store under data/widevine, other supported models under data2,
        // both resolved through DeviceInfo.path; unsupported devices use the app's private files
        // folder.
        if(SdkInfo.isSupported()){
            switch (DeviceInfo.getInstance().getDeviceModel()) {
                case ST306B:
                case ST307:
                case ST317:
                    dbDirPrefix = DeviceInfo.path(File.separator + "data" + File.separator + "widevine");
                    break;
                default:
                    dbDirPrefix = DeviceInfo.path(File.separator + "data2");
                    break;

            }
        }else{
            dbDirPrefix = context.getFilesDir().getAbsolutePath();
        }
        this.dbDirectory = dbDirPrefix + File.separator + "onu_sys";
        databasePath = this.dbDirectory + File.separator + DATABASE_NAME;
        journalPath = this.dbDirectory + File.separator +  DATABASE_NAME + "-journal";
        this.context= context;

        // Any exception here, including the IllegalStateException for a failed mkdirs and a
        // RuntimeException from table creation, is only logged, so the helper is still built and
        // later opens of databasePath fail instead.
        try {
            File dbDirFile = new File(dbDirectory);
            if (dbDirFile.exists()) {
                // A plain file in the folder's place is removed with a shell command on supported
                // devices before the folder is created.
                if(!dbDirFile.isDirectory()) {
                    if(SdkInfo.isSupported()) {
                        ShellUtil.execCommand("rm -rf " + dbDirectory);
                    }
                    boolean isMkdirSuccess = dbDirFile.mkdirs();
                    if(!isMkdirSuccess){
                        throw new IllegalStateException("创建ONU存储文件夹失败");
                    }
                } else {
                    if(SdkInfo.isSupported()) {
                        ShellUtil.execCommand("chmod -R 777 " + dbDirectory);
                    }
                }
            } else {
                boolean isMkdirSuccess = dbDirFile.mkdirs();
                if(!isMkdirSuccess){
                    throw new IllegalStateException("创建ONU存储文件夹失败");
                }
            }
            File dbFile = new File(databasePath);
            if (!dbFile.exists()) {
                // The file is created directly at the custom path; the inherited
                // onCreate(SQLiteDatabase) wraps it in a connection source and calls the
                // two-argument onCreate below to create every entity table.
                SQLiteDatabase sqliteDb = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                onCreate(sqliteDb);
                sqliteDb.close();
            }
            if(SdkInfo.isSupported()) {
                ShellUtil.execCommand("chmod -R 777 " + dbDirectory); // 创建的文件夹权限
                // The trailing wildcard also covers the journal and any other files sharing the
                // database name.
                ShellUtil.execCommand("chmod -R 777 " + databasePath + "*"); // 创建出的数据库文件权限
            }
        } catch (Exception e) {
            Logger.error(this.LOG_TAG, e);
        }
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Each call opens a new handle on the custom file instead of the base helper's managed
        // database; writes through this one fail because it is read-only.
        return SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        Logger.info(this.LOG_TAG, "onCreate");
        try {
            for (Class superclass : ENTITY_CLASSES) {
                TableUtils.createTable(cs, superclass);
            }
        } catch (SQLException e) {
            Logger.error(this.LOG_TAG, e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs,
                          int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            Logger.info(OnuDatabaseHelper.class.getName(), "onUpgrade");

            try {
                for (Class superclass : ENTITY_CLASSES) {
                    // Dropping ignores errors for missing tables, and every stored row is lost
                    // before the tables are recreated empty.
                    TableUtils.dropTable(cs, superclass, true);
                }
                onCreate(db, cs);
            } catch (SQLException e) {
                Logger.error(this.LOG_TAG, e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * <P>
     * 删除数据库文件，包括 App 内部存储的和 SD 卡中的数据库。
     * </P>
     */
    public void deleteDatabaseFiles() {
        // Does nothing without a context; otherwise removes the app-internal database of the same
        // name, then the custom database file and its journal if they exist.
        if (context != null) {
            File appDbFile = context.getDatabasePath(DATABASE_NAME);
            if (appDbFile.exists()) {
                Logger.error("DB", "---delete SDCard DB---");
                appDbFile.delete();
            } else {
                Logger.error("DB", "---delete App DB---");
                context.deleteDatabase(DATABASE_NAME);
            }

            File sdDbFile = context.getDatabasePath(databasePath);
            if(sdDbFile.exists()){
                Logger.error("DB", "---delete SDCard DB 222---");
                sdDbFile.delete();
            }

            File sdJournalPath = context.getDatabasePath(journalPath);
            if(sdJournalPath.exists()){
                Logger.error("DB", "---delete SDCard DB 333---");
                sdJournalPath.delete();
            }
        }
    }
}
