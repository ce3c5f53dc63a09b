/*
 * Tests the media composer stack under Robolectric with fake codecs, extractor tracks and PCM
 * fixtures. Static helpers list test encoders and decoders, register extractor tracks under
 * placeholder cache files, and build little-endian 16-bit stereo PCM. Because the test codecs copy
 * input to output, the files a compose writes can be compared byte for byte with expected PCM.
 * Compose tests start a compose and wait on a latch that the finish or interrupt callback counts
 * down, then check frame counts, file sizes or the formats the encoders were configured with. The
 * remaining tests cover track bookkeeping in ComposeContext, the mixer's volume and clipping, and
 * the speed and pitch transformer.
 */
package com.vellatro.mediaeditbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import com.vellatro.mediaeditbase.mediaplayer.MISOMediaPlayer;
import com.vellatro.mediaeditbase.tool.TimeBaseMarkComposer;
import com.vellatro.mediaeditbase.view.VideoPuzzleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The plain Application keeps the app's own application class out of these tests, and
 * SurfaceEncoder replaces the MediaCodec shadow for every codec created here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = MediaComposerTest.SurfaceEncoder.class)
public class MediaComposerTest {

    /**
     * Robolectric's codec has no input surface: the end of a surface-fed input is passed on as an
     * empty end-of-stream buffer, as a device encoder ends its output.
     */
    @Implements(MediaCodec.class)
    public static class SurfaceEncoder extends ShadowMediaCodec {
        /**
         * The real codec instance, so the override can queue a buffer on the codec itself.
         */
        @RealObject
        private MediaCodec codec;

        @Implementation
        protected void signalEndOfInputStream() {
            // A timeout of -1 waits as long as needed for a free input buffer. It then queues a
            // zero-length buffer at time 0 with only the end-of-stream flag set.
            codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    /**
     * Lists an AVC and AAC encoder. Robolectric gives every codec the info of the first listed
     * codec, so this one info answers for both encoders of a compose.
     */
    public static void addEncoder() {
        // The AVC capabilities advertise 1920x1920 and surface input, and the tests that use them
        // request much smaller outputs such as 64x48.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1920);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build(),
                        MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                                .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2)).build())
                .build());
    }

    /**
     * A canvas track listener that draws nothing and accepts every frame by returning true from
     * onDraw. Tests use it when they only need a canvas track to exist.
     */
    private static final MediaComposer.OnCanvasInputTrackListener CANVAS = new MediaComposer.OnCanvasInputTrackListener() {
        @Override
        public void onStart(int trackId) {
        }

        @Override
        public boolean onDraw(int trackId, Canvas canvas) {
            return true;
        }

        @Override
        public void onStop(int trackId) {
        }
    };

    @Test
    public void tracksAreAddedTimedOrderedSpedAndRemoved() {
        MediaComposer composer = new MediaComposer();
        MediaComposer.ComposeContext context = (MediaComposer.ComposeContext) composer.createComposer(MediaComposer.EComposeMode.EComposeDefault);
        // A track id of 0 means the add was refused (see audioOnlyComposerTakesNoVideoTrack), so a
        // nonzero id shows that the track was taken.
        int first = composer.addCanvasInputTrack(context, 320, 240, CANVAS);
        int second = composer.addCanvasInputTrack(context, 320, 240, CANVAS);
        assertNotEquals(0, first);
        assertEquals(2, context.videoTracks.size());

        // a range under half a second is refused; a longer one raises the duration
        assertFalse(composer.setTrackTimeRange2(context, first, 0, 400_000));
        assertTrue(composer.setTrackTimeRange2(context, first, 1_000_000, 3_000_000));
        // A range ending at 3,000,000 µs sets the track's endTimeUs to that value.
        assertEquals(3_000_000, context.videoTracks.get(0).endTimeUs);

        // Moving second to index 0 pushes first to index 1, which is why the speed check below
        // reads get(1).
        assertTrue(composer.changeVideoTrackOrder(context, second, 0));
        assertEquals(second, context.videoTracks.get(0).trackId);
        // Index 5 lies past the two tracks, so the move is refused.
        assertFalse(composer.changeVideoTrackOrder(context, second, 5));

        assertTrue(composer.setTrackSpeed(context, first, 2.0F));
        assertEquals(2.0F, context.videoTracks.get(1).speed, 0F);
        // A speed of 0 is refused, and the stored speed stays 2.0.
        assertFalse(composer.setTrackSpeed(context, first, 0F));

        assertTrue(composer.removeTrack(context, first));
        // The second remove finds no track with that id and returns false.
        assertFalse(composer.removeTrack(context, first));
        assertEquals(1, context.videoTracks.size());
    }

    @Test
    public void timeBaseComposeDrawsEveryFrameAndFinishes() throws Exception {
        addEncoder();
        TimeBaseMarkComposer.ComposeConfigure configure = new TimeBaseMarkComposer.ComposeConfigure();
        configure.outputVideoWidth = 64;
        configure.outputVideoHeight = 48;
        // The duration is in milliseconds here, unlike the microsecond ranges of MediaComposer.
        configure.duration = 1000;
        AtomicInteger draws = new AtomicInteger();
        CountDownLatch finished = new CountDownLatch(1);
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "marked.mp4");
        TimeBaseMarkComposer.OnComposerStateListener listener = new TimeBaseMarkComposer.OnComposerStateListener() {
            @Override
            public boolean onFrameBitmapProcess(String filePath, Canvas canvas, long timeMs, Object userObj) {
                draws.incrementAndGet();
                return true;
            }

            @Override
            public void onProgress(String filePath, int percent) {
            }

            @Override
            public void onFinish(String filePath, long duration) {
                finished.countDown();
            }

            @Override
            public void onInterrupt(String filePath) {
            }
        };
        // start returns true once the compose is accepted. The finish callback may come later,
        // hence the latch with a 20-second limit.
        assertTrue(new TimeBaseMarkComposer().start(out.getPath(), configure, new AtomicBoolean(), listener));
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        // 0 to 1000 ms at 25 frames a second, and at most the frame drawn ahead of the mix
        assertTrue(draws.get() >= 26 && draws.get() <= 27);
        // a range under half a second is refused, and so is the compose
        configure.duration = 300;
        // 300 ms is under the half-second minimum, so start returns false.
        assertFalse(new TimeBaseMarkComposer().start(out.getPath(), configure, new AtomicBoolean(), listener));
    }

    @Test
    public void cancelledComposeIsInterruptedAndLeavesNoFile() throws Exception {
        addEncoder();
        TimeBaseMarkComposer.ComposeConfigure configure = new TimeBaseMarkComposer.ComposeConfigure();
        configure.outputVideoWidth = 64;
        configure.outputVideoHeight = 48;
        // At 25 frames a second, 2000 ms would mean about 51 draws, so a cancel at the fifth draw
        // falls well inside the run.
        configure.duration = 2000;
        AtomicBoolean cancel = new AtomicBoolean();
        AtomicInteger draws = new AtomicInteger();
        AtomicBoolean finished = new AtomicBoolean();
        // Both onFinish and onInterrupt count this latch down, so the wait ends on either outcome.
        // The finished flag tells them apart.
        CountDownLatch ended = new CountDownLatch(1);
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cancelled.mp4");
        TimeBaseMarkComposer.OnComposerStateListener listener = new TimeBaseMarkComposer.OnComposerStateListener() {
            @Override
            public boolean onFrameBitmapProcess(String filePath, Canvas canvas, long timeMs, Object userObj) {
                // the caller cancels after the fifth frame
                if (draws.incrementAndGet() == 5) {
                    cancel.set(true);
                }
                return true;
            }

            @Override
            public void onProgress(String filePath, int percent) {
            }

            @Override
            public void onFinish(String filePath, long duration) {
                finished.set(true);
                ended.countDown();
            }

            @Override
            public void onInterrupt(String filePath) {
                ended.countDown();
            }
        };
        assertTrue(new TimeBaseMarkComposer().start(out.getPath(), configure, cancel, listener));
        assertTrue(ended.await(20, TimeUnit.SECONDS));
        assertFalse(finished.get());
        // The interrupted compose removes its partly written output file.
        assertFalse(out.exists());
    }

    /**
     * Builds interleaved stereo samples, two per frame, at an amplitude of 8000. The integer
     * division i / 2 gives the frame index, so both channels of a frame hold the same value: i = 2
     * and i = 3 are both frame 1. The phase step assumes 44100 frames a second whatever rate the
     * file is later given.
     */
    public static short[] sine(int frames, double hz) {
        short[] samples = new short[frames * 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (8000 * Math.sin(i / 2 * 2 * Math.PI * hz / 44100));
        }
        return samples;
    }

    public static String audioFile(String name, int rate, short[] samples) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Writes a one-byte placeholder so the path exists as a file. The extractor track
        // registered under the same path supplies the real format and samples.
        Files.write(file.toPath(), new byte[]{0});
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, 2);
        // The duration is frames times 1,000,000 divided by the rate. For example, 88200 samples
        // is 44100 frames, which gives 1,000,000 µs at 44100. The long constant keeps 44100 ×
        // 1,000,000 from overflowing an int.
        format.setLong(MediaFormat.KEY_DURATION, samples.length / 2 * 1_000_000L / rate);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, pcm(samples));
        return file.getPath();
    }

    /** A 64x48 AVC video file of these samples, with a surface decoder listed as "test.avc.decoder". */
    public static String videoFile(String name, long durationUs, byte[] samples) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{0});
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48);
        format.setLong(MediaFormat.KEY_DURATION, durationUs);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        // The extractor hands back these bytes as the track's samples under the placeholder's
        // path.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, samples);
        return file.getPath();
    }

    /** Lists an AAC decoder and encoder; the decoder passes the PCM through. */
    public static void addAacCodecs(ShadowMediaCodec.CodecConfig.Codec encoder) {
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        // Registers one AAC decoder and one AAC encoder, named by isEncoder as test.aac.false and
        // test.aac.true.
        for (boolean isEncoder : new boolean[]{false, true}) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.aac." + isEncoder).setIsEncoder(isEncoder)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac).setIsEncoder(isEncoder).build())
                    .build());
        }
        // The decoder copies each input buffer to its output unchanged. Its 4096-byte buffers are
        // why later assertions count in whole 4096-byte frames.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // The caller's codec handles encoding, so a test can either pass data through or record
        // the configured format.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, encoder));
    }

    /** Starts the compose into the cache folder and waits for its end: true when it finished. */
    private static boolean composes(MediaComposer composer, Object context, String name) throws InterruptedException {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        CountDownLatch finished = new CountDownLatch(1);
        // The && skips the wait when start refuses. Only onFinish counts down, so an interrupted
        // compose waits the full 20 seconds and returns false.
        return composer.start(context, out.getPath(), new AtomicBoolean(), finishing(finished)) && finished.await(20, TimeUnit.SECONDS);
    }

    /** A compose listener that counts the latch down when the compose finishes. */
    private static VideoPuzzleView.OnComposerStateListener finishing(CountDownLatch finished) {
        return new VideoPuzzleView.OnComposerStateListener() {
            @Override
            public void onFinish(String outPath, long durationUs) {
                finished.countDown();
            }

            @Override
            public void onInterrupt(String outPath) {
            }

            @Override
            public void onProgress(String outPath, long progressUs, int percent) {
            }

            @Override
            public void onStart(int type) {
            }

            @Override
            public void onStart(String outPath) {
            }

            @Override
            public void onStop(int error) {
            }
        };
    }

    @Test
    public void audioOnlyComposeFinishesWithTheSummedAudio() throws Exception {
        // the test codecs pass the PCM through, so the muxed samples are the mixed PCM
        addAacCodecs((in, out) -> out.put(in));
        // One second of stereo at 44100 is 88200 samples, or 176400 bytes, for each tone.
        short[] low = sine(44100, 220);
        short[] high = sine(44100, 880);
        MediaComposer composer = new MediaComposer();
        Object context = composer.createComposer(MediaComposer.EComposeMode.EComposeDefault);
        composer.addMediaFileTrack(context, audioFile("low.m4a", 44100, low), MediaComposer.EComposeMode.EComposeOnyAudio);
        int part = composer.addMediaFileTrack(context, audioFile("high.m4a", 44100, high), MediaComposer.EComposeMode.EComposeOnyAudio);
        // The second track is limited to its first 500,000 µs, which leaves the first track as the
        // longer one.
        assertTrue(composer.setTrackTimeRange2(context, part, 0, 500_000));
        assertTrue(composes(composer, context, "mixed.m4a"));
        byte[] mixed = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "mixed.m4a").toPath());
        short[] sum = new short[low.length];
        for (int i = 0; i < sum.length; i++) {
            // 8000 + 8000 = 16000 fits in a short, so a plain sum matches what a clipping mixer
            // outputs.
            sum[i] = (short) (low[i] + high[i]);
        }
        // whole 4096-byte frames of the longer track: both tracks summed in the first half second,
        // the longer one alone after it
        byte[] alone = pcm(low);
        // 176400 / 4096 = 43 whole frames, which is 176128 bytes, and the trailing 272 bytes are
        // not in the output.
        assertEquals(alone.length / 4096 * 4096, mixed.length);
        // Bytes 0 to 4095 are the first 1024 stereo frames, about 23 ms, which lies within the
        // half second where both tones play.
        assertArrayEquals(Arrays.copyOf(pcm(sum), 4096), Arrays.copyOf(mixed, 4096));
        // Frame 30 starts at byte 122880, which is 30720 stereo frames or about 0.70 s. That is
        // past the half second, so only the low tone remains.
        assertArrayEquals(Arrays.copyOfRange(alone, 30 * 4096, 31 * 4096), Arrays.copyOfRange(mixed, 30 * 4096, 31 * 4096));
    }

    /** VideoPuzzleView keeps a file track's times in milliseconds; its compose takes just the source range. */
    @Test
    public void puzzleViewComposesTheTrimmedSourceRange() throws Exception {
        addAacCodecs((in, out) -> out.put(in));
        short[] tone = sine(44100, 220);
        VideoPuzzleView view = new VideoPuzzleView(RuntimeEnvironment.getApplication());
        // Gives the renderer a 64x48 surface size, passing a null GL object.
        view.videoRender.onSurfaceChanged(null, 64, 48);
        int track = view.addMediaFileTrack(audioFile("tone.m4a", 44100, tone), MISOMediaPlayer.EPlayMode.EPlayOnyAudio);
        // the source's first half second, placed on a one-second stretch that it cannot fill
        assertTrue(view.setMediaFileTrackSourceDuration(track, 0, 500));
        assertTrue(view.setTrackTargetDuration(track, 0, 1000));
        assertTrue(view.createComposer(MediaComposer.EComposeMode.EComposeDefault));
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trimmed.m4a");
        CountDownLatch finished = new CountDownLatch(1);
        assertTrue(view.startProcess(out.getPath(), new AtomicBoolean(), finishing(finished)));
        // the view hands the end on through the main looper
        for (int i = 0; i < 1000 && finished.getCount() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, finished.getCount());
        // the tone's first half second, in whole 4096-byte frames
        assertEquals(pcm(tone).length / 2, out.length(), 4096);
        view.release();
    }

    /** A pass-through encoder that keeps the format it is configured with. */
    private static class ConfiguredEncoder implements ShadowMediaCodec.CodecConfig.Codec {
        /**
         * Volatile so the test thread sees the format written by whichever thread configures the
         * codec.
         */
        volatile MediaFormat format;

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            out.put(in);
        }

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            this.format = format;
        }
    }

    @Test
    public void encodersAreConfiguredWithTheRequestedSizeAndRate() throws Exception {
        addEncoder();
        ConfiguredEncoder video = new ConfiguredEncoder();
        ConfiguredEncoder audio = new ConfiguredEncoder();
        // Registers a recording AVC encoder alongside the listed encoder info, so the video
        // encoder's configured format can be read after the compose.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(512, 512, video));
        addAacCodecs(audio);
        MediaComposer composer = new MediaComposer();
        Object context = composer.createComposer(MediaComposer.EComposeMode.EComposeDefault);
        // 11025 frames at 22050 is half a second, though sine's phase assumes 44100.
        composer.addMediaFileTrack(context, audioFile("tone.m4a", 22050, sine(11025, 440)), MediaComposer.EComposeMode.EComposeOnyAudio);
        // The canvas track's 0 to 500,000 µs range matches the half-second audio file.
        assertTrue(composer.setTrackTimeRange2(context, composer.addCanvasInputTrack(context, 64, 48, CANVAS), 0, 500_000));
        assertTrue(composer.setVideoOutputParams(context, 64, 48, 100_000, MediaComposer.EComposeQualityType.EQualityNormal));
        assertTrue(composer.setAudioOutputParams(context, 22050, 2));
        assertTrue(composes(composer, context, "sized.mp4"));
        assertEquals(64, video.format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(48, video.format.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(22050, audio.format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
    }

    @Test
    public void audioOnlyComposerTakesNoVideoTrack() {
        MediaComposer composer = new MediaComposer();
        Object context = composer.createComposer(MediaComposer.EComposeMode.EComposeOnyAudio);
        // In audio-only mode a canvas track is refused with the id 0.
        assertEquals(0, composer.addCanvasInputTrack(context, 320, 240, CANVAS));
    }

    /**
     * Writes each sample as little-endian 16-bit, low byte first. For example, -10 (0xFFF6)
     * becomes the bytes F6 and FF.
     */
    public static byte[] pcm(short... samples) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }

    @Test
    public void mixerSumsWithVolumeAndClips() {
        AudioMixer.AudioTrackData loud = new AudioMixer.AudioTrackData();
        loud.audioBytes = pcm((short) 30000, (short) -30000, (short) 100);
        AudioMixer.AudioTrackData quiet = new AudioMixer.AudioTrackData();
        quiet.audioBytes = pcm((short) 10000, (short) -10000);
        quiet.volumeScaleRatio = 0.5F;
        byte[] mixed = AudioMixer.mixAudios(Arrays.asList(loud, quiet));
        assertArrayEquals(pcm(Short.MAX_VALUE, Short.MIN_VALUE, (short) 100), mixed);
        // 20000 × 2 = 40000 clips to 32767, while -10 × 2 = -20 stays in range.
        assertArrayEquals(pcm(Short.MAX_VALUE, (short) -20), AudioMixer.setPCMVolume(pcm((short) 20000, (short) -10), 2.0F));
    }

    /**
     * Feeds one second of stereo sine through the transformer in 4096-byte chunks and returns the
     * total number of output bytes. Output is drained after each write until a read returns 0 or
     * less. flushStream then releases what is still held, which is drained the same way.
     */
    private static int transformedBytes(float speed, float pitch, int frames) {
        AudioTransformer transformer = new AudioTransformer(44100, 2);
        transformer.setSpeed(speed);
        transformer.setPitch(pitch);
        short[] samples = new short[frames * 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (8000 * Math.sin(i / 20.0));
        }
        byte[] in = pcm(samples);
        byte[] out = new byte[8192];
        int total = 0;
        for (int offset = 0; offset < in.length; offset += 4096) {
            // 176400 bytes is 43 × 4096 + 272, so the last write passes only 272 bytes.
            transformer.writeBytesToStream(Arrays.copyOfRange(in, offset, Math.min(in.length, offset + 4096)), Math.min(4096, in.length - offset));
            for (int n; (n = transformer.readBytesFromStream(out, out.length)) > 0; ) {
                total += n;
            }
        }
        transformer.flushStream();
        for (int n; (n = transformer.readBytesFromStream(out, out.length)) > 0; ) {
            total += n;
        }
        return total;
    }

    @Test
    public void transformerSpeedChangesTheSampleCountAndPitchKeepsIt() {
        int frames = 44100;
        int inBytes = frames * 4;
        // inBytes is 176400 and the tolerance is 3%, or 5292 bytes. Speed 2 should give about
        // 88200 bytes, speed 0.5 about 352800, and pitch 1.5 at speed 1 the same 176400.
        assertEquals(inBytes / 2.0, transformedBytes(2.0F, 1.0F, frames), inBytes * 0.03);
        assertEquals(inBytes * 2.0, transformedBytes(0.5F, 1.0F, frames), inBytes * 0.03);
        assertEquals(inBytes, transformedBytes(1.0F, 1.5F, frames), inBytes * 0.03);
    }
}
