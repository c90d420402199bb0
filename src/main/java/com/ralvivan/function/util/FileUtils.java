/*
 * Reads and writes whole text files as UTF-8 strings, printing or swallowing I/O errors instead of
 * throwing them to the caller.
 */
package com.ralvivan.function.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

public final class FileUtils {
    private static final String ENCODING = "UTF-8";

    /**
     * Reads in 100-char chunks. A file that cannot be opened yields an empty string, and a read
     * error returns the text read up to that point.
     */
    public static String readFile(File file) {
        StringBuffer content = new StringBuffer();
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), ENCODING);
            char[] buffer = new char[100];
            int bytesRead = 0;

            while (-1 != (bytesRead = reader.read(buffer))) {
                content.append(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            // whatever was read before the error is returned
        } finally {
            // The reader is null when the file never opened, so there is nothing to close.
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        String result = content.toString();
        String message = "read value-->" + result;
        return result;
    }
    
    /**
     * Replaces the whole file content, because FileOutputStream without append truncates the file.
     * Being synchronized on the class means no two calls run at once. Errors are printed, and the
     * file may be left partly written.
     */
    public synchronized static void writeFile(File file, String value) {
        String message = "write value-->" + value;
        
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), ENCODING));
            writer.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != writer) {
                try {
                    // Closing the BufferedWriter flushes its buffer, so the text may reach the
                    // file only at this point.
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
