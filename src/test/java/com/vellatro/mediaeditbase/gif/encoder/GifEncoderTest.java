/*
 * Robolectric tests of the GIF encoder and the GIF frame extractor. The encoder is given a size,
 * then started on a stream, fed frames with addFrame and closed with finish. The first test reads
 * the bytes back with the JDK's ImageIO GIF reader to check the frame count, size and colours. The
 * other tests read the file with GifImageHandleUtil, both as a frame list and through its
 * listener. The last test cuts the graphic control block out of a one-frame GIF to make a still
 * image without one.
 */
package com.vellatro.mediaeditbase.gif.encoder;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import com.vellatro.mediaeditbase.gif.player.GifImageHandleUtil;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GifEncoderTest {

    @Test
    public void framesDecodeBackAtTheSetSize() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.setSize(40, 30);
        encoder.setDelay(100);
        encoder.start(out);
        // The red frame is 80x60, twice the 40x30 size that was set. The reader still finds a
        // 40x30 image whose centre, (20,15), is opaque red.
        Bitmap red = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap noise = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                // Red runs x*6 up to 234 and green y*8 up to 232, while blue is x*y mod 256, so
                // neighbouring pixels differ in every channel.
                noise.setPixel(x, y, Color.rgb(x * 6, y * 8, (x * y) % 256));
            }
        }
        encoder.addFrame(red);
        encoder.addFrame(noise);
        encoder.finish();

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            reader.setInput(in);
            assertEquals(2, reader.getNumImages(true));
            BufferedImage first = reader.read(0);
            assertEquals(40, first.getWidth());
            assertEquals(30, first.getHeight());
            assertEquals(0xFFFF0000, first.getRGB(20, 15));
            BufferedImage second = reader.read(1);
            int rgb = second.getRGB(39, 29);
            // the 3-3-2 palette keeps the top bits of each channel
            assertEquals((39 * 6) & 0xE0, ((rgb >> 16) & 0xFF) & 0xE0);
            assertEquals((29 * 8) & 0xE0, ((rgb >> 8) & 0xFF) & 0xE0);
        }
    }

    @Test
    public void everyFrameComesBackFromTheExtractor() throws Exception {
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "three.gif");
        GifEncoder encoder = new GifEncoder();
        encoder.setSize(20, 10);
        try (FileOutputStream out = new FileOutputStream(gif)) {
            encoder.start(out);
            for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
                Bitmap frame = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
                frame.eraseColor(color);
                encoder.addFrame(frame);
            }
            encoder.finish();
        }
        // Both extractImage forms must yield all three frames: the returned frame list and the
        // listener.
        assertEquals(3, GifImageHandleUtil.extractImage(gif.getPath()).gifFrames.size());
        assertEquals(3, extractedFrames(gif, bitmap -> true));
    }

    @Test
    public void aStillGifWithoutControlBlockGivesItsFrame() throws Exception {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.setSize(20, 10);
        encoder.start(encoded);
        Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        encoder.addFrame(red);
        encoder.finish();
        // a still GIF often has no graphic control block (21 F9 04, 8 bytes) before its image (2C)
        byte[] bytes = encoded.toByteArray();
        int at = 0;
        // The block is 21 F9 04, then four data bytes and a 00 terminator, eight bytes in all, so
        // the image separator 2C sits at at + 8.
        while (!(bytes[at] == 0x21 && bytes[at + 1] == (byte) 0xF9 && bytes[at + 2] == 4 && bytes[at + 8] == 0x2C)) {
            at++;
        }
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "still.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            // Copies everything before the block and everything after its eight bytes, so the
            // image starts right where the block was.
            out.write(bytes, 0, at);
            out.write(bytes, at + 8, bytes.length - at - 8);
        }
        assertEquals(1, GifImageHandleUtil.extractImage(gif.getPath()).gifFrames.size());
        // Only a frame whose centre pixel (10,5) is red is counted, so the frame must decode with
        // its colour intact.
        assertEquals(1, extractedFrames(gif, bitmap -> bitmap.getPixel(10, 5) == Color.RED));
    }

    /** Extracts the GIF's frames through the listener and counts those that match. */
    private static int extractedFrames(File gif, Predicate<Bitmap> counted) {
        // Counts the frames that the predicate accepts as they arrive through onFrameExtracted.
        AtomicInteger frames = new AtomicInteger();
        GifImageHandleUtil.extractImage(gif.getPath(), null, new GifImageHandleUtil.OnExtractStateListener() {
            @Override
            public boolean onFrameExtracted(String path, Bitmap bitmap, int width, int height, int delay, Object userData) {
                if (counted.test(bitmap)) {
                    frames.incrementAndGet();
                }
                return true;
            }

            @Override
            public void onFrameExtractFailed(String path, String msg, Object userData) {
            }

            @Override
            public boolean onAllFrameExtracted(String path, Object userData) {
                return false;
            }
        });
        return frames.get();
    }
}
