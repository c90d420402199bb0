/*
 * Reads a whole file into a String and writes a String over a file, both by path, timing each call
 * with the elapsed-realtime clock. The two methods share no state. A read falls back to an empty
 * string on any I/O failure and a write swallows its failures, so callers cannot tell a failed
 * read from an empty file.
 */
package io.text;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class TextFiles {

    public static String readText(final String path) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path can't be null or blank");
        }
        final long now = SystemClock.elapsedRealtime();
        try (final FileInputStream in = new FileInputStream(path)) {
            // Each loop reads at most 128 bytes, so a 300-byte file takes reads of 128, 128 and 44
            // bytes before read returns -1 and the loop ends.
            final byte[] buffer = new byte[128];
            final ByteArrayOutputStream builder = new ByteArrayOutputStream();
            int len;
            while ((len = in.read(buffer)) >= 0) {
                // Only len bytes are written so bytes left over from an earlier, longer read are
                // not appended.
                builder.write(buffer, 0, len);
            }
            final long countTimeInMillis = SystemClock.elapsedRealtime() - now;
            // Decodes the collected bytes with the platform default charset, the same one
            // writeText encodes with.
            final String value = builder.toString();
            final String msg = "读取:<" + value + "> 耗时为：" + countTimeInMillis + "ms" + "  path:" + path;
            return value;
        } catch (final FileNotFoundException exception) {
            exception.printStackTrace();
        } catch (final IOException exception) {
            exception.printStackTrace();
        }
        // Reached only when opening or reading throws, including when the file is missing.
        return "";
    }

    public static void writeText(final String value, final String path) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("value can't be null or blank");
        }
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path can't be null or blank");
        }
        final long now = SystemClock.elapsedRealtime();
        // FileOutputStream truncates an existing file, so its previous contents are replaced
        // rather than appended to.
        try (final FileOutputStream out = new FileOutputStream(path)) {
            out.write(value.getBytes());
            out.flush();
        } catch (final Exception exception) {
            // write failures are silently ignored
        }
        final long countTimeInMillis = SystemClock.elapsedRealtime() - now;
        final String msg = "写入:" + value + ", 耗时为：" + countTimeInMillis + "ms" + "  path:" + path;
    }

}
