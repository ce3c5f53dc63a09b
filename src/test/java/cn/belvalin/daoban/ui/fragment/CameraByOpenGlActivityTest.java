/*
 * Drives the camera tab of HomeActivity under Robolectric with native graphics. Each test grants
 * permissions, builds HomeActivity, clicks the tab and picks the CameraByOpenGlActivity fragment
 * out of the support fragments. The overlay test points the weather lookup at a local
 * WeatherServer through the qweather.domain property and reads the same forecast itself to build
 * the expected text. Shots are checked by following the started CameraFinishActivity intent and
 * decoding the file left in the public DCIM folder, whose size and bright-pixel counts show the
 * framing and where the overlay landed. The watermark tests find the dialog by its fragment tag.
 */
package cn.belvalin.daoban.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.MyCityBean;
import cn.belvalin.daoban.custom.MyConstants;
import cn.belvalin.daoban.ui.activity.CameraFinishActivity;
import cn.torretia.permissions.ui.PermissionsActivity;

import com.common.tang.activity.HomeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.green.mainlibrary.utils.SPUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import localserver.WeatherServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.wysaid.camera.CameraInstance;
import org.wysaid.view.CameraGLSurfaceView;

/**
 * The watermark camera tab of HomeActivity: overlay, shot with the overlay merged, compression, storage permission,
 * then the saved photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraByOpenGlActivityTest {
    private Application app;
    /**
     * Kept so a test can recreate HomeActivity; host and fragment are set by openCameraTab, and
     * host is set again after a recreate.
     */
    private ActivityController<HomeActivity> controller;
    private AppCompatActivity host;
    private CameraByOpenGlActivity fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The city is saved before any tab opens, so the overlay test can expect the name 朝阳 and
        // ask the forecast for the id 101010300.
        MyCityBean city = new MyCityBean();
        city.setCityId("101010300");
        city.setCityName("朝阳");
        city.save();
    }

    /**
     * setup() takes HomeActivity through create, start and resume. Idling after the mcb_files
     * click lets the tab's fragment transaction run before the search. If no fragment matches,
     * fragment keeps its earlier value, null in a new test instance, and later calls on it throw.
     */
    private void openCameraTab() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        host = controller.get();
        host.findViewById(R.id.mcb_files).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment each : host.getSupportFragmentManager().getFragments()) {
            if (each instanceof CameraByOpenGlActivity) {
                fragment = (CameraByOpenGlActivity) each;
            }
        }
    }

    /**
     * Idling runs the work the click posted, so a started activity or permission request is
     * recorded by the time the caller looks.
     */
    private void shoot() {
        fragment.getView().findViewById(R.id.aco_iv_take_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * listFiles gives null when the folder is missing or can't be listed; the empty array lets
     * callers assert a count of zero.
     */
    private static File[] dcimFiles() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        return files == null ? new File[0] : files;
    }

    private void grant(String... permissions) {
        // Permissions granted on the application's shadow hold for permission checks made by any
        // activity of the test.
        shadowOf(app).grantPermissions(permissions);
    }

    @Test
    public void shotIsSavedWithTheOverlayMergedAndShown() throws Exception {
        // The property is set before the tab opens so the lookup goes to the local server; the
        // finally block clears it and stops the server even when an assertion fails.
        WeatherServer server = new WeatherServer();
        server.start();
        System.setProperty("qweather.domain", server.url());
        try {
            grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            openCameraTab();
            TextView place = fragment.getView().findViewById(R.id.waw_tv_location);
            TextView time = fragment.getView().findViewById(R.id.waw_tv_time);
            TextView weather = fragment.getView().findViewById(R.id.waw_tv_weather);
            assertEquals("地点：朝阳", place.getText().toString());
            // Only the prefix up to the year is compared, so the check doesn't depend on the
            // minute the test runs.
            assertTrue(time.getText().toString().startsWith("时间：" + Calendar.getInstance().get(Calendar.YEAR) + "年"));
            // the overlay shows today's entry of the 15-day forecast of the stored city
            JsonArray daily = JsonParser.parseString(new OkHttpClient().newCall(new Request.Builder()
                    .url(server.url() + "v7/weather/15d?location=101010300").build()).execute().body().string())
                    .getAsJsonObject().getAsJsonArray("daily");
            JsonObject today = daily.get(0).getAsJsonObject();
            // The weather text arrives after a request, so the loop idles the main looper every 20
            // ms for up to 10 s until the text is non-empty; on timeout the assertion below fails
            // against the empty text.
            long deadline = System.currentTimeMillis() + 10000;
            while (weather.getText().length() == 0 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("天气： " + today.get("textDay").getAsString() + " " + today.get("tempMax").getAsString() + "°C",
                    weather.getText().toString());
        } finally {
            System.clearProperty("qweather.domain");
            server.stop();
        }

        // Shooting needs no weather server, so it happens after the server is stopped.
        shoot();
        // The file is looked for only after CameraFinishActivity has been set up from the intent
        // the fragment started.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CameraFinishActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(CameraFinishActivity.class, next).setup();

        File[] saved = dcimFiles();
        assertEquals(1, saved.length);
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        View camera = fragment.getView().findViewById(R.id.aco_gl_camera);
        // Width must match the camera view exactly, while height is allowed one pixel of
        // difference.
        assertEquals(camera.getWidth(), photo.getWidth());
        // the centre crop to the view's shape keeps one pixel more when the margin is odd
        assertEquals(camera.getHeight(), photo.getHeight(), 1);
        // the shot is the preview's plain frame: bright pixels are the overlay's white text, at its
        // place at the bottom left
        int preview = CameraGLSurfaceView.PREVIEW_COLOR;
        // The pixel two in from the top-right corner is far from the bottom-left overlay, so it
        // must carry the preview colour; red and blue may differ by under 8 to allow for lossy
        // compression.
        int corner = photo.getPixel(photo.getWidth() - 2, 2);
        assertTrue(Math.abs(Color.red(corner) - Color.red(preview)) < 8
                && Math.abs(Color.blue(corner) - Color.blue(preview)) < 8);
        // No bright pixels in the top half and more than 50 in the bottom quarter place the text
        // low: on a 1000-row photo, rows 0 to 499 must have none and rows 750 to 999 more than 50.
        assertEquals(0, brightPixels(photo, 0, photo.getHeight() / 2));
        assertTrue(brightPixels(photo, photo.getHeight() * 3 / 4, photo.getHeight()) > 50);
    }

    @Test
    public void refusedStoragePermissionSavesNothing() {
        // Only CAMERA is granted, so the shot has to ask for storage through PermissionsActivity.
        grant(Manifest.permission.CAMERA);
        openCameraTab();
        shoot();
        Intent ask = shadowOf(host).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        // The denial of both storage permissions is fed straight into the activity's result
        // callback with request code 1, then the refusal dialog's tvBreak button is clicked.
        permissions.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBreak).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(permissions.isFinishing());
        // Every remaining started intent is drained; one without a component compares as null, and
        // none may name CameraFinishActivity.
        for (Intent next; (next = shadowOf(host).getNextStartedActivity()) != null; ) {
            assertNotEquals(CameraFinishActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
        assertEquals(0, dcimFiles().length);
    }

    /**
     * A fixed 360 by 780 dp screen at xxhdpi gives known view sizes, so the framed photos'
     * proportions can be checked.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void flashSwitchAndFramingsDriveTheShot() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openCameraTab();
        View view = fragment.getView();
        CameraGLSurfaceView camera = view.findViewById(R.id.aco_gl_camera);
        // The facing is read before the switch click, so the test holds whichever camera starts
        // first.
        boolean front = CameraInstance.getInstance().isCameraFront();
        view.findViewById(R.id.aco_iv_kaca).performClick();
        view.findViewById(R.id.aco_iv_change).performClick();
        assertEquals("on", camera.getFlashLightMode());
        assertEquals(!front, CameraInstance.getInstance().isCameraFront());
        // full framing: the overlay shows whole above the foot
        assertTrue(view.findViewById(R.id.aco_rl_view).getBottom() <= view.findViewById(R.id.aco_view_foot).getTop());

        // the shot leaves out what the head and foot bars cover: just the window, with the overlay merged
        view.findViewById(R.id.aco_iv_three).performClick();
        Bitmap photo = framedShot();
        assertEquals(camera.getWidth(), photo.getWidth());
        // The three framing gives a 4:3 portrait photo: a width of 1080 pixels must come with 1440
        // rows, within one.
        assertEquals(photo.getWidth() * 4 / 3.0, photo.getHeight(), 1);
        assertTrue(brightPixels(photo, photo.getHeight() * 3 / 4, photo.getHeight()) > 50);

        view.findViewById(R.id.aco_iv_one).performClick();
        photo = framedShot();
        // Choosing the one framing stores 2 under sp_default_size, and the photo comes out square.
        assertEquals(2, SPUtils.get(app, MyConstants.sp_default_size, 0));
        assertEquals(camera.getWidth(), photo.getWidth());
        assertEquals(photo.getWidth(), photo.getHeight(), 1);
    }

    /**
     * Idling first lets the framing click's posted work finish before the shot. The file is
     * deleted after reading, so the next framed shot is again the only one, dcimFiles()[0].
     */
    private Bitmap framedShot() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        shoot();
        Robolectric.buildActivity(CameraFinishActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        File saved = dcimFiles()[0];
        byte[] bytes = Files.readAllBytes(saved.toPath());
        saved.delete();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void watermarkTypeIsChosenInItsDialog() {
        openWatermarkDialog();
        chooseTheFirstStyle();
    }

    @Test
    public void aWatermarkDialogLeftOpenStillChoosesAfterTheScreenIsRecreated() {
        openWatermarkDialog();
        // recreate destroys and rebuilds HomeActivity; host must be replaced so the lookup uses
        // the new fragment manager, where the restored dialog must still pass on the pick.
        host = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        chooseTheFirstStyle();
    }

    /** The camera's start with the photo permissions given opens HomeActivity on the camera tab. */
    @Test
    public void theCameraStartOpensHomeOnTheCameraTab() {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openCameraTab();
        SPUtils.put(app, "phone_site", System.currentTimeMillis());
        CameraByOpenGlActivity.actionStart(host, "home", "time_place");
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // fl_content is the content frame id from com.tang.project.R, not this module's R.
        Fragment shown = home.getSupportFragmentManager().findFragmentById(com.tang.project.R.id.fl_content);
        assertTrue(shown instanceof CameraByOpenGlActivity);
        assertFalse(shown.isHidden());
    }

    private void openWatermarkDialog() {
        grant(Manifest.permission.CAMERA);
        openCameraTab();
        fragment.getView().findViewById(R.id.aco_iv_watermark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseTheFirstStyle() {
        // The dialog is found by the tag waterMark; after the pick the same lookup must give null,
        // showing the dialog went away.
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("waterMark");
        RecyclerView styles = dialog.getView().findViewById(R.id.fw_rv_watermark);
        // The first laid-out row must be the 时间地点 style; it exists only because the looper was
        // idled after the dialog opened.
        View style = styles.getChildAt(0);
        assertEquals("时间地点", ((TextView) style.findViewById(R.id.iwm_tv_name)).getText().toString());
        style.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("waterMark"));
    }

    /**
     * Counts pixels whose red, green and blue all exceed 200, over the full width and rows fromY
     * inclusive to toY exclusive; equal bounds give 0.
     */
    private static int brightPixels(Bitmap bitmap, int fromY, int toY) {
        int count = 0;
        for (int y = fromY; y < toY; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200) {
                    count++;
                }
            }
        }
        return count;
    }
}
