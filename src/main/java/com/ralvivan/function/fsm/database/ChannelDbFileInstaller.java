/*
 * Puts the bundled channeldb raw resource on disk as the app's channeldb.db so the SQLite helpers
 * can open it. install resolves the target path with getDatabasePath. copyDatabase copies the
 * resource there only when no file exists yet, so an installed database is never overwritten.
 */
package com.ralvivan.function.fsm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.ralvivan.watermelon.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * database installer
 */
public class ChannelDbFileInstaller {

    public static final String DATABASE_FILE_NAME = "channeldb.db";// database name

    public static final String DATABASE_DIR_NAME = "com.ralvivan.watermelon/databases";
    /**
     * Environment.getDataDirectory() is "/data", which gives
     * "/data/data/com.ralvivan.watermelon/databases".
     */
    public static final String DATABASE_DIR_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + DATABASE_DIR_NAME;

    /**
     * Copy buffer of 400000 bytes; each read fills at most this much, and the loop writes exactly
     * the bytes that were read.
     */
    private final int BUFFER_SIZE = 400000;

    private SQLiteDatabase database;
    private Context context;

    public ChannelDbFileInstaller(Context context) {
        this.context = context;
    }

    /**
     * Returns true when the file exists afterwards, whether it was already there or has just been
     * copied.
     */
    private boolean copyDatabase(String dbfile) {

        try {
            if (!(new File(dbfile).exists())) {
                InputStream mInput = this.context.getResources().openRawResource(R.raw.channeldb);
                File file = new File(dbfile).getParentFile();
                // Creates the databases directory, which may not exist yet on a fresh install.
                if (!file.exists()) {
                    file.mkdirs();
                }
                FileOutputStream mOutput = new FileOutputStream(dbfile);
                byte[] mBuffer = new byte[BUFFER_SIZE];
                int mLength;
                // read returns -1 at the end of the resource, and a 0-byte read would also end the
                // loop.
                while ((mLength = mInput.read(mBuffer)) > 0) {
                    mOutput.write(mBuffer, 0, mLength);
                }
                mOutput.close();
                mInput.close();
            }
            return (new File(dbfile).exists());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Reached only after an IO exception. Deleting removes a partial copy, so the next install
        // starts over instead of finding a truncated file and reporting success.
        new File(dbfile).delete();
        return false;
    }

    public boolean install() {
        // The helpers open the file through getDatabasePath, so it is installed there.
        return copyDatabase(context.getDatabasePath(DATABASE_FILE_NAME).getPath());
    }
}
