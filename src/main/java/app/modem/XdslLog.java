/*
 * Static logging helpers that prefix each message with the current date text; every method does
 * nothing unless ENABLED is true.
 */
package app.modem;

import android.util.Log;

import java.util.Date;

/**
 * Log for messages.
 */
public class XdslLog {
    /**
     * Computed once at class load: true only when this class's simple name equals "LogXdslBase".
     */
    private static boolean ENABLED = "LogXdslBase".equals(XdslLog.class.getSimpleName()) ? true : false;

    /**
     * The only level that writes, at ASSERT priority, with date and message joined by no
     * separator.
     */
    public static void logAssert(String tag, String logString) {
        if (ENABLED) {
            Log.println(Log.ASSERT, tag, new Date().toString() + logString);
        }
    }

    // The levels below only build the line; nothing is written.
    public static void logDebug(String tag, String logString) {
        if (ENABLED) {
            String line = new Date().toString() + logString;
        }
    }

    public static void logVerbose(String tag, String logString) {
        if (ENABLED) {
            String line = new Date().toString() + logString;
        }
    }

    public static void logInfo(String tag, String logString) {
        if (ENABLED) {
            String line = new Date().toString() + logString;
        }
    }

    public static void logWarn(String tag, String logString) {
        if (ENABLED) {
            String line = new Date().toString() + logString;
        }
    }

    public static void logError(String tag, String logString) {
        if (ENABLED) {
            String line = new Date().toString() + logString;
        }
    }
}
