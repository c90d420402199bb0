/*
 * Static helpers that read a whole file as bytes or text and write text, creating missing parent
 * directories and the file first. Failures come back as return values, not exceptions: reads give
 * null, writes give false, and IOExceptions are only printed. A path string passes through the
 * blank check, so a null or whitespace-only path becomes a null File and the write fails.
 */
package com.ralvivan.support.newpon;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class PonFileUtils {

    /**
     * Size of both the stream buffer and the read chunk in readBytes: 512 * 1024 = 524288 bytes.
     */
    private static int BUFFER_SIZE = 512 * 1024;

    private static File stringToFile(String filePath) {
        return isBlank(filePath)
                ? null
                : new File(filePath);
    }

    /**
     * @param file{文件}
     * @param encoding{文件编码}
     */
    public static String readText(File file, String encoding) {
        byte[] bytes = readBytes(file);

        // Null means the file was missing or unreadable; a blank encoding decodes with the
        // platform default charset, and an unsupported encoding name yields an empty string rather
        // than null.
        if (bytes == null)
            return null;
        if (isBlank(encoding))
            return new String(bytes);
        else
            try {
                return new String(bytes, encoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        return "";
    }

    private static boolean ensureDirectory(File dir) {
        // True when dir already exists as a directory or mkdirs creates it; an existing plain file
        // at that path counts as failure.
        return dir != null
                && (dir.exists()
                ? dir.isDirectory()
                : dir.mkdirs());
    }

    public static boolean writeText(File file, String text, boolean append) {
        if (file == null || text == null)
            return false;
        if (!ensureFile(file))
            return false;
        BufferedWriter output = null;
        try {
            // append false truncates existing content; closing in finally flushes the buffered
            // text to disk.
            output = new BufferedWriter(new FileWriter(file, append));
            output.write(text);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 按路径创建文件并写入
     *
     * @param filePath
     * @param text
     * @return 是否写入成功
     */
    public static boolean writeTextToPath(String filePath, String text) {
        return writeText(stringToFile(filePath), text, false);
    }


    private static boolean ensureFile(File file) {
        if (file == null)
            return false;
        // An existing path succeeds only if it is a regular file, so a directory of that name
        // makes the write fail.
        if (file.exists())
            return file.isFile();
        // Parent directories are created first because createNewFile does not create them.
        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // null 或只含空白字符时为 true
    private static boolean isBlank(String text) {
        if (text == null)
            return true;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            // One non-whitespace character ends the scan early: " \t" is blank, " a " is not.
            if (!Character.isWhitespace(text.charAt(i)))
                return false;
        }
        return true;
    }


    private static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * 读文件的 byte[]
     */
    public static byte[] readBytes(File file) {
        if (fileExists(file)) {
            InputStream input = null;
            ByteArrayOutputStream output = null;
            try {
                // Reads in 512 KB chunks until read returns -1, appending only count bytes each
                // time so a short final chunk adds no stale buffer bytes.
                input = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
                output = new ByteArrayOutputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int count;
                while ((count = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    output.write(buffer, 0, count);
                }
                return output.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null)
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (output != null)
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
        // Reached for a null or missing file and after an IOException.
        return null;
    }

}
