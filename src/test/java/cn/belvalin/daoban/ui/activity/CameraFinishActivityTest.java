/*
 * Checks that CameraFinishActivity, started with a cached photo's path and the page flag "work",
 * copies the photo into the public DCIM directory under a name made from that flag, hands the
 * copy's path to the media scanner, titles the page "打卡成功", and finishes when tv_use is tapped.
 */
package cn.belvalin.daoban.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import cn.belvalin.daoban.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * The shot's result screen: the photo is copied into DCIM under the page's flag and handed to the
 * media scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFinishActivityTest {

    @Test
    public void photoIsSavedToDcimAndScanned() throws Exception {
        // The source photo sits in the cache directory, outside DCIM, so the DCIM listing below
        // sees only what the activity wrote.
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "shot.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);
        Intent intent = new Intent(app, CameraFinishActivity.class);
        intent.putExtra("photoPath", photo.getAbsolutePath());
        intent.putExtra("pageComeFlag", "work");

        // setup() runs create, start and resume; the copy and the scan must be done by the time it
        // returns, since nothing idles the looper before the checks.
        ActivityController<CameraFinishActivity> controller = Robolectric.buildActivity(CameraFinishActivity.class, intent).setup();

        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        assertEquals(1, saved.length);
        // The name must be the flag followed by one or more digits and .jpg, e.g. work123.jpg.
        assertTrue(saved[0].getName().matches("work\\d+\\.jpg"));
        // Byte-for-byte equality with the written array, so the copy must be unchanged.
        assertArrayEquals(bytes, Files.readAllBytes(saved[0].toPath()));
        // The shadow records every path passed to the scanner, so this holds only if the saved
        // file's full path was scanned.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        CameraFinishActivity activity = controller.get();
        assertEquals("打卡成功", ((TextView) activity.findViewById(R.id.pub_title_title)).getText().toString());
        activity.findViewById(R.id.tv_use).performClick();
        // ButterKnife's click debounce turns clicks back on in a posted task
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
