/*
 * Drives UpdateHelper against the local update server through a bare AppCompatActivity host, and
 * checks what each published version leads to. publish stores a version record under the host's
 * package name, and a new UpdateHelper then starts the check. A newer version, IsUpdate 0, opens
 * UpdateVersionDialog, whose confirm button starts DownloadActivity, which then starts the
 * install. An equal version opens only a plain MyDialog. IsUpdate 1 starts the download without
 * any dialog. The MD5 test launches DownloadActivity directly with a checksum the served file does
 * not have.
 */
package com.common.tang.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import apache.rio.kluas_update.ui.DownloadActivity;

import cn.suoqingning.db.R;

import com.common.tang.LoopbackApp;
import com.common.tang.dialog.MyDialog;
import com.common.tang.dialog.UpdateVersionDialog;
import com.dorbefen.utils.PackageUtil;
import com.google.gson.JsonObject;

import localserver.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The update check of the Mine tab, from the server's answer to the checked download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
    private UpdateServer server;
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        LoopbackApp.start();
        server = LoopbackApp.update();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The version record is published under the host's package name, the name the helper asks the
     * server about. versionCode is the only field that the tests compare with the installed
     * version.
     */
    private void publish(int versionCode, String isUpdate) {
        JsonObject version = new JsonObject();
        version.addProperty("VersionCode", versionCode);
        version.addProperty("Version", "9.9");
        version.addProperty("IsUpdate", isUpdate);
        version.addProperty("IsOut", "0");
        version.addProperty("Description", "新版本");
        version.addProperty("File", "shift-calendar-1.0.1.apk");
        server.publish(host.getPackageName(), version);
    }

    /**
     * The dialog is committed asynchronously after the server answers, so this waits until the
     * fragment manager holds it and returns the first one.
     */
    private Fragment shownDialog() throws Exception {
        LoopbackApp.await(() -> !host.getSupportFragmentManager().getFragments().isEmpty());
        return host.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void aNewerVersionIsOfferedThenDownloadedAndInstalled() throws Exception {
        // One above the installed version code counts as newer.
        publish(PackageUtil.getInstance().getVersionCode() + 1, "0");
        new UpdateHelper(host, host.getSupportFragmentManager(), true);
        Fragment dialog = shownDialog();
        assertTrue(dialog instanceof UpdateVersionDialog);

        // The confirm button does not download by itself; it starts DownloadActivity, whose intent
        // is checked next.
        dialog.getView().findViewById(R.id.btn_my_sure).performClick();
        Intent download = shadowOf(host).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        // Permissions are granted before DownloadActivity is built, since it is created with them
        // already in place.
        grantStorage();
        DownloadActivity downloading = Robolectric.buildActivity(DownloadActivity.class, download).setup().get();
        // peek leaves the intent queued, so the wait does not consume the install intent that is
        // read next.
        LoopbackApp.await(() -> shadowOf(downloading).peekNextStartedActivity() != null);
        Intent install = shadowOf(downloading).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install is a VIEW intent with the Android package archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theSameVersionSaysItIsTheLatest() throws Exception {
        publish(PackageUtil.getInstance().getVersionCode(), "0");
        new UpdateHelper(host, host.getSupportFragmentManager(), true);
        Fragment dialog = shownDialog();
        // An equal version shows a MyDialog that is not the update dialog, and nothing is started.
        assertTrue(dialog instanceof MyDialog && !(dialog instanceof UpdateVersionDialog));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aForcedUpdateDownloadsWithoutAsking() throws Exception {
        // IsUpdate 1 with a newer code makes the download start without asking.
        publish(PackageUtil.getInstance().getVersionCode() + 1, "1");
        new UpdateHelper(host, host.getSupportFragmentManager(), true);
        LoopbackApp.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(DownloadActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // No dialog fragment was added on the forced path.
        assertTrue(host.getSupportFragmentManager().getFragments().isEmpty());
    }

    /** A file whose MD5 is not the one the server gave is not installed. */
    @Test
    public void theMd5CheckRefusesABadFile() throws Exception {
        // The URL points at the same apk path on the update server, so only the md5 extra differs
        // from a real download.
        Intent intent = new Intent(host, DownloadActivity.class)
                .putExtra("Version", "9.9")
                .putExtra("AppUrl", server.url() + "Browser/AppData/GetNewapk/shift-calendar-1.0.1.apk")
                .putExtra("md5", "00000000000000000000000000000000");
        grantStorage();
        DownloadActivity downloading = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        // The activity finishing on its own marks the end of the refused download.
        LoopbackApp.await(downloading::isFinishing);
        // No install intent may follow a file that failed the check.
        assertNull(shadowOf(downloading).getNextStartedActivity());
    }

    /**
     * Grants both permissions that the download path is run with here: external storage write and
     * phone state.
     */
    private void grantStorage() {
        shadowOf((Application) host.getApplicationContext()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }
}
