/*
 * Three independent static helpers for an update package: checkFileMd5 hashes a file and compares
 * it to an expected MD5, installApk hands the file to the system package installer, and
 * downloadFromMarket opens this app's store page instead. Their failures are logged through Lg and
 * turned into false or a plain return rather than thrown.
 */
package apache.rio.kluas_update.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Checks, installs or fetches an update package.
 */
public class ApplicationUtil {

    /**
     * A path that names no file yields false through the isFile check of the File overload.
     */
    public static boolean checkFileMd5(String path, String md5) {
        return checkFileMd5(new File(path), md5);
    }

    /**
     * Whether the file's MD5 (hex, any case) is md5; false when the file can't be read or no md5
     * is given.
     */
    public static boolean checkFileMd5(File file, String md5) {
        // Rejects a missing expected hash, and paths that are absent or are directories, before
        // opening anything.
        if (md5 == null || !file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads in 8 KB chunks so a large package is hashed without loading it whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // BigInteger with signum 1 reads the 16 digest bytes as a positive number, and %032x
            // left-pads with zeros, so a digest whose first byte is 0x0a still prints as "0a..."
            // with 32 digits.
            String fileMd5 = String.format("%032x", new BigInteger(1, digest.digest()));
            // Trimming accepts spaces or a newline around the expected value.
            return fileMd5.equalsIgnoreCase(md5.trim());
        } catch (Exception e) {
            Lg.e("md5 error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Opens the system installer on the package; false when it can't be started.
     */
    public static boolean installApk(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Throws IllegalArgumentException when the file lies outside the provider's
                // configured paths; that is caught below and returns false.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Lg.e("install error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Opens this app's page in an app market; marketPackages names the market app to use.
     */
    public static void downloadFromMarket(Activity activity, String marketPackages) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (marketPackages != null && !marketPackages.isEmpty()) {
            intent.setPackage(marketPackages);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Lg.e("market error: " + e.getMessage());
        }
    }
}
