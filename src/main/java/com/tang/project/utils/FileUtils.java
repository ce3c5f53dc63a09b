package com.tang.project.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Paths under external storage and file writes.
 */
public class FileUtils {

    /**
     * The path of dir under external storage. Its folder is created: dir itself when it ends with
     * "/", else the folder it lies in.
     */
    public static String getExternalStorageCachePath(String dir) {
        // dir is appended as is, so it needs its own leading "/" to land below the storage root.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + dir;
        // A path ending in "/" names a folder, so that folder is made. Otherwise only its parent
        // is made, so the last part is never created as a directory.
        File folder = path.endsWith("/") ? new File(path) : new File(path).getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        return path;
    }

    /**
     * Writes the stream to filePath and returns the file.
     */
    public static File saveFile(InputStream inputStream, String filePath) throws IOException {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Both streams are closed when the copy ends or throws, including the caller's input
        // stream.
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // Only len bytes are written, since a read may fill the buffer partly; -1 marks the
            // end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }

    /**
     * A content Uri through the app's file provider from Android N on, else a file Uri.
     */
    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the file provider declared for this package, or
            // getUriForFile throws.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
