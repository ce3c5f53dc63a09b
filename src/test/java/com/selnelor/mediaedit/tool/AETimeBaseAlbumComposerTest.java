/*
 * Tests AETimeBaseAlbumComposer under Robolectric and provides the template and media fixtures
 * that the audio composer test also uses. template writes a one-second 64x48 lottie JSON whose
 * single image asset is pic.png, and image writes a matching 32x24 PNG. videoTemplate adds a
 * clip.mp4 asset, which oneFrameVideo registers with the extractor and metadata shadows under its
 * path. The first test reads the template's info, then composes it with a capturing AVC encoder
 * and a counting image map, to check the output size and how often frames ask for the image. The
 * other two compose with a short video asset and reject a truncated template.
 */
package com.selnelor.mediaedit.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.Surface;

import com.vellatro.mediaeditbase.MediaComposerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SurfaceEncoder replaces the encoder shadow for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = MediaComposerTest.SurfaceEncoder.class)
public class AETimeBaseAlbumComposerTest {

    /** A 64x48 lottie template of one second at 25 fps with the one image asset pic.png. */
    public static String template() throws Exception {
        // With ip 0, op 25 and fr 25 the template spans 25 frames at 25 fps, which is 1000 ms.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.json");
        Files.write(file.toPath(), ("{\"w\":64,\"h\":48,\"ip\":0,\"op\":25,\"fr\":25,\"assets\":["
                + "{\"id\":\"image_0\",\"w\":32,\"h\":24,\"p\":\"pic.png\"}]}").getBytes());
        return file.getPath();
    }

    public static String image() throws Exception {
        // The PNG is 32x24, the size the template declares for image_0, and ARGB_8888 at quality
        // 100.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Starts the compose and idles the main looper every 50 ms until it ends or the tries run out:
     * the output path it finished with, "interrupted", or null.
     */
    private static String composedPath(AETimeBaseAlbumComposer composer, int tries) throws InterruptedException {
        // The listener writes its result into this slot, which the loop below polls.
        String[] finished = new String[1];
        assertTrue(composer.start(new AETimeBaseAlbumComposer.OnAlbumComposeStateListener() {
            @Override
            public void onProgress(String filePath, int percent) {
            }

            @Override
            public void onInterrupt(String filePath, Exception e) {
                finished[0] = "interrupted";
            }

            @Override
            public void onFinish(String filePath, long duration) {
                finished[0] = filePath;
            }
        }));
        // The loop ends as soon as the slot is filled, so it waits at most tries × 50 ms.
        for (int i = 0; i < tries && finished[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return finished[0];
    }

    @Test
    public void templateInfoIsReadAndAnImageAlbumComposes() throws Exception {
        AETimeBaseAlbumComposer composer = new AETimeBaseAlbumComposer(RuntimeEnvironment.getApplication());
        CountDownLatch fetched = new CountDownLatch(1);
        String[] info = new String[1];
        // fetchAEInfo reports through the listener, so the result is awaited on a latch, and its
        // own return value must be true.
        assertTrue(composer.fetchAEInfo(template(), new AtomicBoolean(), new AETimeBaseAlbumComposer.OnFetchAEInfoStateListener() {
            @Override
            public void onGetAEInfoSuccess(String aePath, int width, int height, long duration,
                                           List<AETimeBaseAlbumComposer.AssetInfo> images, List<AETimeBaseAlbumComposer.AssetInfo> videos) {
                AETimeBaseAlbumComposer.AssetInfo image = images.get(0);
                // The fields are joined into one string so one assert checks them all. A template
                // without video assets gives a null videos list, printed as "null".
                info[0] = width + "x" + height + " " + duration + " ms " + images.size() + " " + image.key + " " + image.width + "x" + image.height + " " + videos;
                fetched.countDown();
            }

            @Override
            public void onGetAEInfoFailed(String aePath, Exception e) {
            }
        }));
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        assertEquals("64x48 1000 ms 1 pic.png 32x24 null", info[0]);

        MediaComposerTest.addEncoder();
        MediaFormat[] video = new MediaFormat[1];
        // This AVC encoder produces no output. Its only job is to keep the MediaFormat that the
        // composer configures, so the test can read the chosen size.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(512, 512, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                video[0] = format;
            }
        }));
        // the drawn template asks for its image once a frame
        AtomicInteger fetches = new AtomicInteger();
        // The HashMap subclass counts every get, which the composer makes each time it draws a
        // frame that needs pic.png.
        Map<String, String> images = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                fetches.incrementAndGet();
                return super.get(key);
            }
        };
        images.put("pic.png", image());
        String out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.mp4").getPath();
        composer.configure(template(), images, null, out, AETimeBaseAlbumComposer.EAlbumAspectRatioType.EAspect1V1,
                AETimeBaseAlbumComposer.EAlbumComposeQualityType.EQualityLow);
        // 400 tries allow about 20 seconds.
        assertEquals(out, composedPath(composer, 400));
        // low quality at 1:1 is 960x960
        assertEquals(960, video[0].getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(960, video[0].getInteger(MediaFormat.KEY_HEIGHT));
        // 0 to 1000 ms of the template at 25 fps, and at most the frame drawn ahead of the mix
        assertTrue(fetches + " image fetches", fetches.get() >= 26 && fetches.get() <= 27);
    }

    /** A one-second template at 25 fps with the image asset pic.png and the video asset clip.mp4. */
    public static String videoTemplate() throws Exception {
        // Two assets: image_0 with pic.png at 32x24 and video_0 with clip.mp4 at 64x48.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.json");
        Files.write(file.toPath(), ("{\"w\":64,\"h\":48,\"ip\":0,\"op\":25,\"fr\":25,\"assets\":["
                + "{\"id\":\"image_0\",\"w\":32,\"h\":24,\"p\":\"pic.png\"},"
                + "{\"id\":\"video_0\",\"w\":64,\"h\":48,\"p\":\"clip.mp4\"}]}").getBytes());
        return file.getPath();
    }

    /** A 64x48 video of a single frame. */
    public static String oneFrameVideo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The one-byte file only has to exist; the shadows below supply the track and metadata,
        // keyed by this path.
        Files.write(file.toPath(), new byte[]{0});
        DataSource source = DataSource.toDataSource(file.getPath());
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48);
        // KEY_DURATION is in microseconds, so 40_000 is 40 ms, one frame at 25 fps; the
        // retriever's "40" gives the same length in milliseconds.
        format.setLong(MediaFormat.KEY_DURATION, 40_000);
        ShadowMediaExtractor.addTrack(source, format, new byte[0]);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "40");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        // The retriever holds one 64x48 frame at time 0, the only frame the clip has.
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return file.getPath();
    }

    @Test
    public void aVideoShorterThanTheTemplateComposes() throws Exception {
        MediaComposerTest.addEncoder();

        AETimeBaseAlbumComposer composer = new AETimeBaseAlbumComposer(RuntimeEnvironment.getApplication());
        String out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip-album.mp4").getPath();
        composer.configure(videoTemplate(), Collections.singletonMap("pic.png", image()), Collections.singletonMap("clip.mp4", oneFrameVideo()), out,
                AETimeBaseAlbumComposer.EAlbumAspectRatioType.EAspect1V1, AETimeBaseAlbumComposer.EAlbumComposeQualityType.EQualityLow);
        // 200 tries allow about 10 seconds.
        assertEquals(out, composedPath(composer, 200));
    }

    @Test
    public void aCutOffTemplateIsReportedAsInterrupted() throws Exception {
        File json = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.json");
        // The JSON is cut off mid-object, so composing it has to fail.
        Files.write(json.toPath(), "{\"w\":64,\"h\":48,\"ip\":0,".getBytes());
        AETimeBaseAlbumComposer composer = new AETimeBaseAlbumComposer(RuntimeEnvironment.getApplication());
        composer.configure(json.getPath(), Collections.singletonMap("pic.png", image()), null,
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.mp4").getPath(),
                AETimeBaseAlbumComposer.EAlbumAspectRatioType.EAspect1V1, AETimeBaseAlbumComposer.EAlbumComposeQualityType.EQualityLow);
        CountDownLatch interrupted = new CountDownLatch(1);
        assertTrue(composer.start(new AETimeBaseAlbumComposer.OnAlbumComposeStateListener() {
            @Override
            public void onProgress(String filePath, int percent) {
            }

            @Override
            public void onInterrupt(String filePath, Exception e) {
                interrupted.countDown();
            }

            @Override
            public void onFinish(String filePath, long duration) {
            }
        }));
        // The latch gives the interrupt 10 seconds, and the main looper is not idled while
        // waiting.
        assertTrue(interrupted.await(10, TimeUnit.SECONDS));
    }
}
