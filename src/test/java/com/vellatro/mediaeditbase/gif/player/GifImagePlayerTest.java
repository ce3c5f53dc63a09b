/*
 * Encodes a three-frame 8x8 GIF (red, green, blue) into the cache directory and plays it into an
 * ImageView attached to an Activity. It then pumps the main looper until onPlayEnd fires or five
 * seconds of wall time pass. Each change in the centre pixel's colour is recorded, and the first
 * three recorded colours must be red, green and blue in that order.
 */
package com.vellatro.mediaeditbase.gif.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.vellatro.mediaeditbase.gif.encoder.GifEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifImagePlayerTest {

    @Test
    public void framesAreShownInOrder() throws Exception {
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rgb.gif");
        GifEncoder encoder = new GifEncoder();
        encoder.setSize(8, 8);
        encoder.setDelay(250);
        // try-with-resources closes the file after finish, before the player opens it.
        try (FileOutputStream out = new FileOutputStream(gif)) {
            encoder.start(out);
            for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
                Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                frame.eraseColor(color);
                encoder.addFrame(frame);
            }
            encoder.finish();
        }
        // The view is set as the activity's content so it is attached to a window while it plays.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view);

        AtomicBoolean ended = new AtomicBoolean();
        GifImagePlayer.getInstance().play(gif.getPath(), view, null, new GifImagePlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart(String source, Object userData) {
            }

            @Override
            public void onPlayEnd(String source, Object userData) {
                ended.set(true);
            }

            @Override
            public void onPlayError(String source, String errMessage, Object userData) {
            }
        });
        // play starts 100 ms after the call
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<Integer> shown = new ArrayList<>();
        // The deadline is real time, not looper time, so a player that never ends fails after five
        // seconds instead of hanging. The 10 ms sleep lets other threads post work between idles.
        for (long deadline = System.currentTimeMillis() + 5000; !ended.get() && System.currentTimeMillis() < deadline; Thread.sleep(10)) {
            // Runs whatever the player has posted to the main looper, including any drawable
            // changes.
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getDrawable() != null) {
                // The centre pixel (4, 4) stands for the whole one-colour frame.
                int color = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(4, 4);
                // Only colour changes are recorded, so a frame seen over many polls appears once.
                // The Integer from the list is unboxed here, so != compares values.
                if (shown.isEmpty() || shown.get(shown.size() - 1) != color) {
                    shown.add(color);
                }
            }
        }
        // Release comes before the assertions, so it runs even when they fail.
        GifImagePlayer.getInstance().release(view);
        assertTrue(ended.get());
        // Any colours after the first three are ignored. Fewer than three make the lists differ.
        assertEquals(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE), shown.subList(0, Math.min(3, shown.size())));
    }
}
