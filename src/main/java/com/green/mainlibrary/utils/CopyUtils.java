/*
 * Copies the bytes of one file to another path, 8 KB at a time, and reports a failure as false
 * instead of throwing.
 */
package com.green.mainlibrary.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyUtils {

    /**
     * @return false when the copy failed
     */
    public static boolean copyFile(String fromPath, String toPath) {
        // Try-with-resources closes both streams on success and on failure. An existing file at
        // toPath is overwritten. A missing source, or a missing folder for toPath, ends in the
        // catch.
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(toPath)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the file. Writing just the bytes read keeps a
            // partly filled last chunk from adding stale bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
