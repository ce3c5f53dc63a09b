package cn.belvalin.daoban.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.MyCityBean;
import cn.belvalin.daoban.ui.activity.CameraFinishActivity;
import cn.torretia.permissions.ui.PermissionsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.wysaid.view.CameraGLSurfaceView;

/**
 * The watermark camera tab: overlay, shot with the overlay merged, compression, storage permission,
 * then the saved photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraByOpenGlActivityTest {
    private Application app;
    private AppCompatActivity host;
    private CameraByOpenGlActivity fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LitePal.initialize(app);
        MyCityBean city = new MyCityBean();
        city.setCityId("101210101");
        city.setCityName("杭州");
        city.save();
    }

    private void openCameraTab() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new CameraByOpenGlActivity();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void shoot() {
        fragment.getView().findViewById(R.id.aco_iv_take_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File[] dcimFiles() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void shotIsSavedWithTheOverlayMergedAndShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openCameraTab();
        TextView place = fragment.getView().findViewById(R.id.waw_tv_location);
        TextView time = fragment.getView().findViewById(R.id.waw_tv_time);
        assertEquals("地点：杭州", place.getText().toString());
        assertTrue(time.getText().toString().startsWith("时间：" + Calendar.getInstance().get(Calendar.YEAR) + "年"));

        shoot();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CameraFinishActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(CameraFinishActivity.class, next).setup();

        File[] saved = dcimFiles();
        assertEquals(1, saved.length);
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        View camera = fragment.getView().findViewById(R.id.aco_gl_camera);
        assertEquals(camera.getWidth(), photo.getWidth());
        assertEquals(camera.getHeight(), photo.getHeight());
        // the shot is the preview's plain frame: bright pixels are the overlay's white text, at its
        // place at the bottom left
        int preview = CameraGLSurfaceView.PREVIEW_COLOR;
        int corner = photo.getPixel(photo.getWidth() - 2, 2);
        assertTrue(Math.abs(Color.red(corner) - Color.red(preview)) < 8
                && Math.abs(Color.blue(corner) - Color.blue(preview)) < 8);
        assertEquals(0, brightPixels(photo, 0, photo.getHeight() / 2));
        assertTrue(brightPixels(photo, photo.getHeight() * 3 / 4, photo.getHeight()) > 50);
    }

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
