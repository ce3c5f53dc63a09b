/*
 * Re-encodes the audio of a media file to AAC in an MPEG-4 output, passing decoded samples whose
 * timestamps fall inside a microsecond range through an AudioTransformer set to a pitch factor,
 * and copies any video track sample by sample without re-encoding. start checks the arguments,
 * probes the tracks, prepares a decoder, an AAC encoder and a MediaMuxer, and launches the decode
 * thread. The decode thread starts the encoder thread, which starts the video thread once the
 * encoder's output format lets the muxer start. Decoded PCM reaches the encoder thread through a
 * bounded frame queue that ends with an empty marker frame, and the encoder and video threads
 * write to the one muxer under a shared lock. All job state lives in one MediaInfo shared by the
 * threads, whose atomic flags let the last worker to end release everything and deliver a single
 * onFinish or onInterrupt.
 */
package com.selnelor.mediaedit.tool;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Range;

import com.vellatro.mediaeditbase.AudioTransformer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Has no fields of its own; each successful start builds a separate MediaInfo and separate
 * threads, so jobs started from one instance share no state.
 */
public class VoiceChanger {

    /**
     * start stores the chosen value in MediaInfo.quality and substitutes EQualityNormal for null.
     */
    public enum EComposeQualityType {
        EQualityLow,
        EQualityNormal,
        EQualityHigh
    }

    /**
     * start rejects a null listener. The finished flag lets at most one of onFinish and
     * onInterrupt run per job. Exceptions from onProgress are caught and printed, but exceptions
     * from onFinish and onInterrupt are not caught.
     */
    public interface OnComposerStateListener {
        /* processing has finished, called on a worker thread */
        void onFinish(String sourcePath, String distPath, long usedMS);

        /* processing was interrupted, called on a worker thread */
        void onInterrupt(String sourcePath, String distPath);

        /* processing progress, called on a worker thread */
        void onProgress(String sourcePath, String distPath, int percentage);
    }

    /**
     * Holds every piece of state for one job; start fills it, and the decode, encoder and video
     * threads all read and write the same instance.
     */
    public class MediaInfo {

        public long startTimeMillis;
        public String sourcePath;
        public String outputPath;

        /**
         * Range in microseconds whose decoded audio goes to the transformer; start clamps startUs
         * to at least 0 and replaces a negative or too large endUs with maxDurationUs.
         */
        public long startUs = -1;
        public long endUs = -1;
        /**
         * Factor handed to the transformer; start rejects values that are zero or below, as well
         * as exactly 1.
         */
        public float pitch = 1.0f;

        /**
         * Flag supplied by the caller and polled by every worker loop; reportError and the video
         * thread's catch create a new one when it is null, so after a failure this may no longer
         * be the caller's object.
         */
        public AtomicBoolean cancelled;
        public OnComposerStateListener listener;

        /**
         * Track index inside the source extractor; the muxer index below is what
         * MediaMuxer.addTrack returns and stays -1 until the encoder reports its output format.
         */
        public int audioTrackIndex = -1;
        public int audioMuxerTrack = -1;

        public EComposeQualityType quality;

        public long audioDurationUs;
        public long videoDurationUs;
        /**
         * Larger of the audio and video durations; start requires the trimmed range to lie within
         * it and uses it as the fallback for a missing track duration.
         */
        public long maxDurationUs;

        public MediaMuxer muxer;

        public MediaExtractor audioExtractor;
        public MediaFormat audioFormat;

        public MediaExtractor videoExtractor;
        public MediaFormat videoFormat;

        public int videoTrackIndex = -1;
        public int videoMuxerTrack = -1;

        public int rotationDegrees;

        /**
         * Fractions of the track duration already written, each raised only by its own thread and
         * read by the other to average the two.
         */
        public float audioProgress;
        public float videoProgress;
        /**
         * Last percentage sent to onProgress; a new value is reported only when it is higher.
         */
        public AtomicInteger progressPercent = new AtomicInteger();

        /**
         * Values read from the source audio format; a key missing from the format leaves the field
         * at 0.
         */
        public int pcmEncoding;
        public int channelCount;
        public int sampleRate;
        public int bitrate;

        /**
         * Parameters used to configure the AAC encoder, clamped by start to the encoder's reported
         * capabilities.
         */
        public int outputPcmEncoding;
        public int outputChannelCount;
        public int outputSampleRate;
        public int outputBitrate;

        /**
         * Raw PCM byte rate, used to turn a chunk length into a duration when timestamps are
         * assigned to transformer output.
         */
        public long bytesPerSecond;
        /**
         * Timestamp for the next chunk read from the transformer; reset to each passed-through
         * decoder buffer's time and advanced by each chunk's duration.
         */
        public long nextPresentationTimeUs;

        public MediaCodec decoder;
        public MediaCodec encoder;
        public MediaFormat encodedFormat;

        public AudioExtractAndDecodeThread decodeThread;
        public AudioEncodeAndMuxThread encodeThread;
        public VideoExtractAndMuxThread videoThread;

        /**
         * Capacity 64, so put blocks the decode thread whenever the encoder thread falls 64 frames
         * behind.
         */
        public LinkedBlockingDeque<AudioFrameData> frameQueue = new LinkedBlockingDeque<>(64);
        /**
         * Set by the decode thread as its first step; complete treats it as a sign that the audio
         * side will finish the job itself.
         */
        public AtomicBoolean decodeStarted = new AtomicBoolean(false);
        /**
         * Set by complete and by the video thread's catch; maybeComplete waits for it while a
         * video thread exists.
         */
        public AtomicBoolean encodeDone = new AtomicBoolean(false);
        /**
         * Set by reportError and maybeComplete; complete finishes the job only once this is set or
         * decoding never began.
         */
        public AtomicBoolean finishRequested = new AtomicBoolean(false);

        /**
         * Created lazily by the decode thread on the first buffer inside the range, and only
         * touched by that thread.
         */
        public AudioTransformer transformer;

        /**
         * Serialises writeSampleData calls from the encoder and video threads, which share one
         * muxer.
         */
        public ReentrantLock muxLock = new ReentrantLock();

        /**
         * getAndSet on this flag lets only the first caller of complete or maybeComplete release
         * resources and notify the listener.
         */
        public AtomicBoolean finished = new AtomicBoolean(false);
    }

    /**
     * Reads compressed audio, decodes it, sends in-range PCM through the transformer and queues
     * every resulting frame for the encoder thread.
     */
    public class AudioExtractAndDecodeThread extends Thread {

        public MediaInfo mediaInfo;

        @Override
        public void run() {
            try {
                // Set before any codec work so a video thread that ends early, through complete,
                // leaves finishing to the audio side.
                mediaInfo.decodeStarted.getAndSet(true);
                mediaInfo.audioExtractor = new MediaExtractor();
                mediaInfo.audioExtractor.setDataSource(mediaInfo.sourcePath);
                mediaInfo.audioExtractor.selectTrack(mediaInfo.audioTrackIndex);
                // Both codecs were configured in start; the encoder is started here so it is
                // running before the encoder thread begins feeding it.
                mediaInfo.encoder.start();
                mediaInfo.decoder.start();
                // The consumer is started before decoding begins, so put calls have a reader and
                // the bounded queue can drain.
                mediaInfo.encodeThread = new AudioEncodeAndMuxThread();
                mediaInfo.encodeThread.mediaInfo = mediaInfo;
                mediaInfo.encodeThread.start();

                // Becomes true once the extractor has no more samples and end of stream has been
                // queued; after that no more input buffers are requested.
                boolean sawInputVideoOEF = false;
                boolean sawOutputEOF = false;

                byte[] audioData = null;

                // The loop stops once the decoder reports end of stream or when cancelled becomes
                // true. A null cancelled flag means the job cannot be cancelled from outside.
                while (!sawOutputEOF && (mediaInfo.cancelled == null || !mediaInfo.cancelled.get())) {
                    // Waits up to 100000 microseconds, that is 100 ms, for a free decoder input
                    // buffer; a negative index skips feeding for this pass.
                    int inputBufIndex = sawInputVideoOEF ? -1 : mediaInfo.decoder.dequeueInputBuffer(100000);
                    if (inputBufIndex >= 0) {
                        ByteBuffer dstBuf = mediaInfo.decoder.getInputBuffer(inputBufIndex);

                        int sampleSize = mediaInfo.audioExtractor.readSampleData(dstBuf, 0);
                        if (sampleSize < 0) {
                            // The end-of-stream buffer carries no data; the decoder later reports
                            // it on an output buffer, which ends the outer loop.
                            mediaInfo.decoder.queueInputBuffer(inputBufIndex, 0, 0, mediaInfo.audioExtractor.getSampleTime(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            sawInputVideoOEF = true;
                        }
                        if (!sawInputVideoOEF) {
                            long sampleTime = mediaInfo.audioExtractor.getSampleTime();
                            mediaInfo.decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, sampleTime, mediaInfo.audioExtractor.getSampleFlags());
                        }
                    }

                    // Output is drained with a zero timeout, so the loop returns to feeding input
                    // whenever the decoder has nothing ready.
                    MediaCodec.BufferInfo decodeBufferInfo = new MediaCodec.BufferInfo();
                    int decodeOutputBufferIndex = mediaInfo.decoder.dequeueOutputBuffer(decodeBufferInfo, 0);
                    while (decodeOutputBufferIndex >= 0) {
                        if ((decodeBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            sawOutputEOF = true;
                        }
                        // Empty buffers, including a bare end-of-stream buffer, are released
                        // without queueing anything.
                        if (decodeBufferInfo.size <= 0) {
                            mediaInfo.decoder.releaseOutputBuffer(decodeOutputBufferIndex, false);
                            decodeOutputBufferIndex = mediaInfo.decoder.dequeueOutputBuffer(decodeBufferInfo, 0);
                            continue;
                        }
                        ByteBuffer decodeOutputBuffer = mediaInfo.decoder.getOutputBuffer(decodeOutputBufferIndex);
                        // The bytes are copied out because the codec buffer is handed back by
                        // releaseOutputBuffer before the encoder thread uses the data.
                        decodeOutputBuffer.position(decodeBufferInfo.offset);
                        decodeOutputBuffer.limit(decodeBufferInfo.offset + decodeBufferInfo.size);
                        byte[] decodeData = new byte[decodeBufferInfo.size];
                        decodeOutputBuffer.get(decodeData);
                        decodeOutputBuffer.position(decodeBufferInfo.offset);
                        // The transformer path is taken only for 16-bit output PCM; other
                        // encodings are always passed through unchanged.
                        if (mediaInfo.pitch != 1.0f && mediaInfo.outputPcmEncoding == AudioFormat.ENCODING_PCM_16BIT) {
                            // samples inside [startUs, endUs) go through the pitch transformer
                            if (decodeBufferInfo.presentationTimeUs >= mediaInfo.startUs && decodeBufferInfo.presentationTimeUs < mediaInfo.endUs) {
                                if (mediaInfo.transformer == null) {
                                    // Built with the source sample rate and channel count, which
                                    // are also the values used for bytesPerSecond.
                                    mediaInfo.transformer = new AudioTransformer(mediaInfo.sampleRate, mediaInfo.channelCount);
                                }
                                mediaInfo.transformer.setPitch(mediaInfo.pitch);
                                // Output is read back in chunks of at most 65536 bytes, the same
                                // size start sets as the encoder's maximum input size, until a
                                // read returns nothing.
                                mediaInfo.transformer.writeBytesToStream(decodeData, decodeBufferInfo.size);
                                int toClear = 0;
                                do {
                                    if (audioData == null) {
                                        audioData = new byte[1024 * 64];
                                    }
                                    toClear = mediaInfo.transformer.readBytesFromStream(audioData, audioData.length);
                                    if (toClear > 0) {
                                        byte[] newData = new byte[toClear];
                                        System.arraycopy(audioData, 0, newData, 0, toClear);
                                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                                        bufferInfo.offset = 0;
                                        bufferInfo.size = toClear;
                                        bufferInfo.flags = decodeBufferInfo.flags;
                                        // For 44100 Hz stereo 16-bit audio, bytesPerSecond is
                                        // 176400, so a 4096-byte chunk gets duration 1000000 *
                                        // 4096 / 176400, which truncates to 23219 microseconds.
                                        bufferInfo.presentationTimeUs = mediaInfo.nextPresentationTimeUs;
                                        long duration = (long) (1000000 * ((float) toClear / mediaInfo.bytesPerSecond));
                                        mediaInfo.nextPresentationTimeUs += duration;
                                        AudioFrameData frameData = new AudioFrameData();
                                        frameData.data = newData;
                                        frameData.bufferInfo = bufferInfo;
                                        // Blocks while the queue already holds 64 frames.
                                        mediaInfo.frameQueue.put(frameData);
                                    }
                                } while (toClear > 0);
                                // In-range buffers are replaced by the transformer output, so
                                // continue skips the pass-through step below.
                                mediaInfo.decoder.releaseOutputBuffer(decodeOutputBufferIndex, false);
                                decodeOutputBufferIndex = mediaInfo.decoder.dequeueOutputBuffer(decodeBufferInfo, 0);
                                continue;
                            } else if (mediaInfo.transformer != null && (mediaInfo.cancelled == null || !mediaInfo.cancelled.get())) {
                                // leaving the range: drain what the transformer still holds
                                int toClear = 0;
                                // Runs for every out-of-range buffer once a transformer exists;
                                // whatever it yields is queued ahead of the raw buffer that
                                // follows.
                                mediaInfo.transformer.flushStream();
                                do {
                                    if (audioData == null) {
                                        audioData = new byte[1024 * 64];
                                    }
                                    toClear = mediaInfo.transformer.readBytesFromStream(audioData, audioData.length);
                                    if (toClear > 0) {
                                        byte[] newData = new byte[toClear];
                                        System.arraycopy(audioData, 0, newData, 0, toClear);
                                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                                        bufferInfo.offset = 0;
                                        bufferInfo.size = toClear;
                                        bufferInfo.flags = decodeBufferInfo.flags;
                                        bufferInfo.presentationTimeUs = mediaInfo.nextPresentationTimeUs;
                                        long duration = (long) (1000000 * ((float) toClear / mediaInfo.bytesPerSecond));
                                        mediaInfo.nextPresentationTimeUs += duration;
                                        AudioFrameData frameData = new AudioFrameData();
                                        frameData.data = newData;
                                        frameData.bufferInfo = bufferInfo;
                                        mediaInfo.frameQueue.put(frameData);
                                    }
                                } while (toClear > 0);
                            }
                        }
                        // Passes the raw decoded buffer through: buffers before startUs or at and
                        // after endUs, and any buffer whose PCM encoding is not 16-bit.
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        bufferInfo.offset = decodeBufferInfo.offset;
                        bufferInfo.size = decodeBufferInfo.size;
                        bufferInfo.flags = decodeBufferInfo.flags;
                        bufferInfo.presentationTimeUs = decodeBufferInfo.presentationTimeUs;
                        AudioFrameData frameData = new AudioFrameData();
                        frameData.data = decodeData;
                        frameData.bufferInfo = bufferInfo;
                        mediaInfo.frameQueue.put(frameData);
                        // Later transformer chunks are timed from the last passed-through buffer.
                        mediaInfo.nextPresentationTimeUs = decodeBufferInfo.presentationTimeUs;
                        mediaInfo.decoder.releaseOutputBuffer(decodeOutputBufferIndex, false);
                        decodeOutputBufferIndex = mediaInfo.decoder.dequeueOutputBuffer(decodeBufferInfo, 0);
                    }
                    // Advances only after a real sample was queued, so a sample whose input buffer
                    // could not be obtained is read again on the next pass.
                    if (inputBufIndex >= 0 && !sawInputVideoOEF) {
                        mediaInfo.audioExtractor.advance();
                    }
                }
                // Samples still held by the transformer are pushed out before the end marker.
                if (mediaInfo.transformer != null && (mediaInfo.cancelled == null || !mediaInfo.cancelled.get())) {
                    // Runs only on a normal end; after cancellation the remaining transformer
                    // output is dropped.
                    mediaInfo.transformer.flushStream();
                    if (audioData == null) {
                        audioData = new byte[1024 * 64];
                    }
                    int toClear;
                    while ((toClear = mediaInfo.transformer.readBytesFromStream(audioData, audioData.length)) > 0) {
                        byte[] newData = new byte[toClear];
                        System.arraycopy(audioData, 0, newData, 0, toClear);
                        AudioFrameData frameData = new AudioFrameData();
                        frameData.data = newData;
                        frameData.bufferInfo = new MediaCodec.BufferInfo();
                        // Flags are 0 here, so none of these chunks carry end of stream.
                        frameData.bufferInfo.set(0, toClear, mediaInfo.nextPresentationTimeUs, 0);
                        mediaInfo.nextPresentationTimeUs += (long) (1000000 * ((float) toClear / mediaInfo.bytesPerSecond));
                        mediaInfo.frameQueue.put(frameData);
                    }
                }
                // an empty frame marks the end of the stream for the encoder thread
                mediaInfo.frameQueue.put(new AudioFrameData());
            } catch (Exception e) {
                e.printStackTrace();
                // Marks the job cancelled and finish-requested, so the encoder thread stops, the
                // output file is deleted and onInterrupt is sent.
                reportError(VoiceChanger.this, mediaInfo, e);
                try {
                    // Lets an encoder thread that is blocked in take wake up and leave its loop.
                    mediaInfo.frameQueue.put(new AudioFrameData());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Without an encode thread, nothing else would finish the job.
                if (mediaInfo.encodeThread == null) {
                    maybeComplete(VoiceChanger.this, mediaInfo);
                }
            }
        }
    }

    /**
     * Feeds queued PCM to the AAC encoder, starts the muxer once the encoded format is known,
     * writes encoded audio, reports progress and always tries to finish the job at the end.
     */
    public class AudioEncodeAndMuxThread extends Thread {

        public MediaInfo mediaInfo;

        @Override
        public void run() {
            try {
                MediaCodec.BufferInfo encodeBufferInfo = new MediaCodec.BufferInfo();
                boolean sawInputAudioEOF = false;
                boolean sawOutputAudioEOF = false;
                while (!sawOutputAudioEOF && (mediaInfo.cancelled == null || !mediaInfo.cancelled.get())) {
                    // An encoder input buffer is obtained before a frame is taken, so every taken
                    // frame has a place in the encoder.
                    int inputBufIndex = sawInputAudioEOF ? -1 : mediaInfo.encoder.dequeueInputBuffer(100000);
                    // No frame is taken until an input buffer is available, and none are taken
                    // after the end marker was queued.
                    if (inputBufIndex >= 0) {
                        // Blocks until the decode thread, its catch block or releaseResources puts
                        // a frame.
                        AudioFrameData frameData = mediaInfo.frameQueue.take();
                        // A frame with null data or bufferInfo is the end marker.
                        sawInputAudioEOF = !(frameData != null && frameData.bufferInfo != null && frameData.data != null);
                        if (!sawInputAudioEOF) {
                            ByteBuffer dstBuf = mediaInfo.encoder.getInputBuffer(inputBufIndex);
                            // clear and limit make the whole frame start at offset 0, matching the
                            // length passed to queueInputBuffer.
                            dstBuf.clear();
                            dstBuf.limit(frameData.data.length);
                            dstBuf.put(frameData.data);
                            // Each queued frame is copied whole into one encoder input buffer. It
                            // keeps the presentation time and flags it was given, except end of
                            // stream, which only the end marker signals.
                            mediaInfo.encoder.queueInputBuffer(inputBufIndex, 0, frameData.data.length, frameData.bufferInfo.presentationTimeUs, frameData.bufferInfo.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            // Queues an empty end-of-stream buffer, which the encoder later
                            // reports on an output buffer and which ends this loop.
                            mediaInfo.encoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }

                    // Zero timeout: with nothing ready the loop goes back to feeding input.
                    int outputBufferIndex = mediaInfo.encoder.dequeueOutputBuffer(encodeBufferInfo, 0);
                    switch (outputBufferIndex) {
                        // continue re-enters the loop, which checks the stop conditions again.
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            continue;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            mediaInfo.encodedFormat = mediaInfo.encoder.getOutputFormat();
                            // A return here still runs the finally block; since reportError set
                            // cancelled, maybeComplete reports onInterrupt.
                            if (mediaInfo.encodedFormat == null) {
                                reportError(VoiceChanger.this, mediaInfo, new RuntimeException("audio output format exception"));
                                return;
                            }
                            // MediaMuxer needs all tracks added before start, so the video track,
                            // copied with its source format, is added here beside the audio track.
                            mediaInfo.audioMuxerTrack = mediaInfo.muxer.addTrack(mediaInfo.encodedFormat);
                            if (mediaInfo.videoTrackIndex >= 0) {
                                mediaInfo.videoMuxerTrack = mediaInfo.muxer.addTrack(mediaInfo.videoFormat);
                                mediaInfo.muxer.setOrientationHint(mediaInfo.rotationDegrees);
                            }
                            // The muxer starts only now, since the encoded audio format is not
                            // known earlier.
                            mediaInfo.muxer.start();
                            if (mediaInfo.videoTrackIndex >= 0) {
                                // Video samples can be written only after the muxer has started,
                                // so the video thread is created here and not in start.
                                mediaInfo.videoThread = new VideoExtractAndMuxThread();
                                mediaInfo.videoThread.mediaInfo = mediaInfo;
                                mediaInfo.videoThread.start();
                            }
                            break;
                        default:
                            break;
                    }
                    // Format-change and other negative indices skip this loop; the next pass
                    // dequeues again.
                    while (outputBufferIndex >= 0) {
                        if ((encodeBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            sawOutputAudioEOF = true;
                        }
                        ByteBuffer outputBuffer = mediaInfo.encoder.getOutputBuffer(outputBufferIndex);
                        // Held only for the write, so video samples can be written between audio
                        // buffers.
                        mediaInfo.muxLock.lock();
                        try {
                            try {
                                mediaInfo.muxer.writeSampleData(mediaInfo.audioMuxerTrack, outputBuffer, encodeBufferInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed write fails the job, through the thread's own catch.
                                throw e;
                            }
                        } finally {
                            mediaInfo.muxLock.unlock();
                        }
                        // start rejects a null listener, so progress is computed for every started
                        // job.
                        if (mediaInfo.listener != null) {
                            // For a sample at 3000000 microseconds in 10000000 of audio the
                            // fraction is 0.3; with video at 0.5 the average is 0.4, reported as
                            // 40 only if it exceeds the last reported value.
                            float progress = (float) encodeBufferInfo.presentationTimeUs / mediaInfo.audioDurationUs;
                            if (mediaInfo.audioProgress < progress) {
                                mediaInfo.audioProgress = progress;
                            }
                            if (mediaInfo.videoTrackIndex >= 0) {
                                progress = (mediaInfo.audioProgress + mediaInfo.videoProgress) / 2;
                            } else {
                                progress = mediaInfo.audioProgress;
                            }
                            int percent = (int) (progress * 100);
                            if (percent > mediaInfo.progressPercent.get()) {
                                mediaInfo.progressPercent.getAndSet(percent);
                                try {
                                    mediaInfo.listener.onProgress(mediaInfo.sourcePath, mediaInfo.outputPath, percent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Each buffer is released after writing so the encoder can reuse it.
                        mediaInfo.encoder.releaseOutputBuffer(outputBufferIndex, false);
                        outputBufferIndex = mediaInfo.encoder.dequeueOutputBuffer(encodeBufferInfo, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Marks the job cancelled and finish-requested before the finally block runs.
                reportError(VoiceChanger.this, mediaInfo, e);
            } finally {
                // Finishes the job at once unless a video thread exists and has not yet called
                // complete.
                maybeComplete(VoiceChanger.this, mediaInfo);
            }
        }
    }

    /**
     * Copies every compressed sample of the video track into the muxer unchanged, using the
     * extractor's flags and timestamps, until the track ends or the job is cancelled.
     */
    public class VideoExtractAndMuxThread extends Thread {

        public MediaInfo mediaInfo;

        @Override
        public void run() {
            try {
                // Uses its own extractor on the source file, separate from the audio one.
                mediaInfo.videoExtractor = new MediaExtractor();
                mediaInfo.videoExtractor.setDataSource(mediaInfo.sourcePath);
                mediaInfo.videoExtractor.selectTrack(mediaInfo.videoTrackIndex);
                int sampleSize = 0;

                // Each sample is read whole into this buffer, so samples larger than 4 MiB cannot
                // be copied.
                ByteBuffer bufferVideo = ByteBuffer.allocateDirect(4 * 1024 * 1024).order(ByteOrder.nativeOrder());

                MediaCodec.BufferInfo info = null;
                while (true) {
                    // Checked before each sample, so cancellation stops the copy within one
                    // sample.
                    if (mediaInfo.cancelled != null && mediaInfo.cancelled.get()) {
                        break;
                    }
                    // A negative size means the track has no more samples, which ends the copy
                    // normally.
                    sampleSize = mediaInfo.videoExtractor.readSampleData(bufferVideo, 0);
                    if (sampleSize < 0) {
                        break;
                    }
                    info = new MediaCodec.BufferInfo();
                    info.offset = 0;
                    info.size = sampleSize;
                    info.flags = mediaInfo.videoExtractor.getSampleFlags();
                    info.presentationTimeUs = mediaInfo.videoExtractor.getSampleTime();
                    // The audio thread writes to the same muxer, so each write happens under the
                    // shared lock.
                    mediaInfo.muxLock.lock();
                    try {
                        try {
                            mediaInfo.muxer.writeSampleData(mediaInfo.videoMuxerTrack, bufferVideo, info);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    } finally {
                        mediaInfo.muxLock.unlock();
                    }
                    if (mediaInfo.listener != null) {
                        // videoDurationUs is at least 500000 here, because start falls back to
                        // maxDurationUs, which the range check forces to be at least that large.
                        float progress = (float) info.presentationTimeUs / mediaInfo.videoDurationUs;
                        if (mediaInfo.videoProgress < progress) {
                            mediaInfo.videoProgress = progress;
                        }
                        if (mediaInfo.audioTrackIndex >= 0) {
                            progress = (mediaInfo.audioProgress + mediaInfo.videoProgress) / 2;
                        } else {
                            progress = mediaInfo.videoProgress;
                        }
                        int percent = (int) (progress * 100);
                        if (percent > mediaInfo.progressPercent.get()) {
                            mediaInfo.progressPercent.getAndSet(percent);
                            try {
                                mediaInfo.listener.onProgress(mediaInfo.sourcePath, mediaInfo.outputPath, percent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Advances after the write and progress report, so each sample is written
                    // once.
                    mediaInfo.videoExtractor.advance();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Sets cancelled and encodeDone but not finishRequested; the encoder thread sees
                // cancelled, leaves its loop and its maybeComplete then finishes the job as
                // interrupted.
                if (mediaInfo != null) {
                    if (mediaInfo.cancelled != null) {
                        mediaInfo.cancelled.getAndSet(true);
                    } else {
                        mediaInfo.cancelled = new AtomicBoolean(true);
                    }
                    mediaInfo.encodeDone.getAndSet(true);
                }
            } finally {
                // Always reached; because decodeStarted is set, complete only records encodeDone
                // and defers until finishRequested is set.
                complete(VoiceChanger.this, mediaInfo);
            }
        }
    }

    /**
     * One PCM chunk on its way from the decode thread to the encoder thread; a frame whose data or
     * bufferInfo is null ends the stream.
     */
    public class AudioFrameData {

        public byte[] data;
        public MediaCodec.BufferInfo bufferInfo;
    }

    public VoiceChanger() {

    }

    /**
     * Returns false on any check or setup failure, and true once the decode thread has been
     * started; from then on the listener reports the outcome on worker threads.
     */
    public boolean start(String sourcePath, String distPath, long startUs, long endUs, float pitch, EComposeQualityType quality, AtomicBoolean cancelled, OnComposerStateListener listener) {
        // A source and destination with the same path are rejected, as are any null path,
        // listener, or pitch at or below zero.
        if (sourcePath == null || distPath == null || pitch <= 0 || listener == null || sourcePath.equals(distPath)) {
            return false;
        }
        if (startUs < 0) {
            startUs = 0;
        }
        // A supplied end must lie at least 500000 microseconds after the start; for example
        // startUs 1000000 with endUs 1400000 is rejected.
        if (endUs >= 0 && endUs < startUs + 500000) {
            return false;
        }
        if (pitch <= 0 || pitch == 1) {
            return false;
        }

        // Only an existing regular file passes; a directory or a missing path returns false.
        File sorceFile = new File(sourcePath);
        if (!(sorceFile.exists() && sorceFile.isFile())) {
            return false;
        }

        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.startTimeMillis = System.currentTimeMillis();
        mediaInfo.sourcePath = sourcePath;
        mediaInfo.outputPath = distPath;
        mediaInfo.startUs = startUs;
        mediaInfo.endUs = endUs;
        mediaInfo.pitch = pitch;
        mediaInfo.quality = quality;
        mediaInfo.cancelled = cancelled;
        mediaInfo.listener = listener;

        if (quality == null) {
            mediaInfo.quality = EComposeQualityType.EQualityNormal;
        }

        MediaExtractor extractor = null;

        try {
            // Used only to read track formats, and released in the finally block whatever happens.
            extractor = new MediaExtractor();
            extractor.setDataSource(mediaInfo.sourcePath);

            int trackCount = extractor.getTrackCount();
            if (trackCount > 0) {
                MediaFormat format;
                String mime;
                // When a file has several audio or video tracks, the last one of each kind found
                // is the one used.
                for (int i = 0; i < trackCount; i++) {
                    format = extractor.getTrackFormat(i);
                    mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("audio/")) {
                        mediaInfo.audioTrackIndex = i;
                        mediaInfo.audioFormat = format;
                        // A track without a duration leaves its duration at 0 here; it is replaced
                        // by maxDurationUs after probing.
                        if (format.containsKey(MediaFormat.KEY_DURATION)) {
                            mediaInfo.audioDurationUs = format.getLong(MediaFormat.KEY_DURATION);
                            if (mediaInfo.maxDurationUs < mediaInfo.audioDurationUs) {
                                mediaInfo.maxDurationUs = mediaInfo.audioDurationUs;
                            }
                        }
                        if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                            mediaInfo.pcmEncoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
                        }
                        if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                            mediaInfo.channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        }
                        if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                            mediaInfo.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        }
                        if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                            mediaInfo.bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                        }
                    } else if (mime.startsWith("video/")) {
                        mediaInfo.videoTrackIndex = i;
                        mediaInfo.videoFormat = format;
                        if (format.containsKey(MediaFormat.KEY_DURATION)) {
                            mediaInfo.videoDurationUs = format.getLong(MediaFormat.KEY_DURATION);
                            if (mediaInfo.maxDurationUs < mediaInfo.videoDurationUs) {
                                mediaInfo.maxDurationUs = mediaInfo.videoDurationUs;
                            }
                        }
                        if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                            format.getInteger(MediaFormat.KEY_WIDTH);
                        }
                        if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                            format.getInteger(MediaFormat.KEY_HEIGHT);
                        }
                        if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                            mediaInfo.rotationDegrees = format.getInteger(MediaFormat.KEY_ROTATION);
                        }
                        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            format.getInteger(MediaFormat.KEY_FRAME_RATE);
                        }
                        if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                            format.getInteger(MediaFormat.KEY_BIT_RATE);
                        }
                        if (format.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
                            format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
                        }
                    }
                }
            } else {
                if (mediaInfo.muxer != null) {
                    mediaInfo.muxer.release();
                    new File(mediaInfo.outputPath).delete();
                }
                // A source without tracks cannot be processed.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaInfo.muxer != null) {
                mediaInfo.muxer.release();
                new File(mediaInfo.outputPath).delete();
            }
            return false;
        } finally {
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // An audio track is required; a file with only video returns false.
        if (mediaInfo.audioTrackIndex < 0) {
            return false;
        }

        // A start past the longest track would leave nothing to process.
        if (mediaInfo.startUs > mediaInfo.maxDurationUs) {
            return false;
        }

        // A negative or too large end means up to the end of the longest track.
        if (mediaInfo.endUs < 0 || mediaInfo.endUs > mediaInfo.maxDurationUs) {
            mediaInfo.endUs = mediaInfo.maxDurationUs;
        }

        // Checked again after clamping: for example, with maxDurationUs 2000000 and startUs
        // 1800000 the range is 200000 microseconds, so start returns false.
        if ((mediaInfo.endUs - mediaInfo.startUs) < 500000) {
            return false;
        }

        try {
            File outputFile = new File(distPath);
            // A path without a parent directory throws here; the catch leaves muxer null, so start
            // returns false.
            if (!outputFile.getParentFile().exists() || !outputFile.getParentFile().isDirectory()) {
                if (!outputFile.getParentFile().mkdirs()) {
                    return false;
                }
            }
            // Creates the output file, so every later failure path releases the muxer and deletes
            // the file.
            mediaInfo.muxer = new MediaMuxer(mediaInfo.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Rotation stays 0 for audio-only output; the encoder thread sets the source rotation
            // when it adds a video track.
            mediaInfo.muxer.setOrientationHint(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaInfo.muxer == null) {
            return false;
        }

        // After the range checks maxDurationUs is at least 500000, so these fallbacks keep the
        // progress divisions from dividing by zero.
        if (mediaInfo.audioTrackIndex >= 0 && mediaInfo.audioDurationUs <= 0) {
            mediaInfo.audioDurationUs = mediaInfo.maxDurationUs;
        }

        if (mediaInfo.videoTrackIndex >= 0 && mediaInfo.videoDurationUs <= 0) {
            mediaInfo.videoDurationUs = mediaInfo.maxDurationUs;
        }

        MediaCodecList codecInfoList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        if (mediaInfo.audioFormat != null) {
            // A null name, meaning no decoder for this format, leaves codecsReady false, so start
            // returns false below.
            String mediaCodecName = codecInfoList.findDecoderForFormat(mediaInfo.audioFormat);
            boolean codecsReady = false;
            if (mediaCodecName != null) {
                try {
                    mediaInfo.decoder = MediaCodec.createByCodecName(mediaCodecName);
                    mediaInfo.decoder.configure(mediaInfo.audioFormat, null, null, 0);
                    mediaInfo.encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                    MediaCodecInfo encoderCodecInfo = mediaInfo.encoder.getCodecInfo();
                    if (encoderCodecInfo != null) {
                        MediaCodecInfo.AudioCapabilities audioCapabilities = encoderCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_AUDIO_AAC).getAudioCapabilities();
                        // A format without a PCM encoding key leaves pcmEncoding at 0, which is
                        // ENCODING_INVALID, so 16-bit output is assumed.
                        mediaInfo.outputPcmEncoding = mediaInfo.pcmEncoding != AudioFormat.ENCODING_INVALID ? mediaInfo.pcmEncoding : AudioFormat.ENCODING_PCM_16BIT;
                        mediaInfo.outputChannelCount = mediaInfo.channelCount;
                        if (mediaInfo.outputChannelCount < 1) {
                            mediaInfo.outputChannelCount = 1;
                        }
                        // The channel count is capped by the encoder; for example a 6-channel
                        // source with a maximum of 2 is configured as 2 channels.
                        if (mediaInfo.outputChannelCount > audioCapabilities.getMaxInputChannelCount()) {
                            mediaInfo.outputChannelCount = audioCapabilities.getMaxInputChannelCount();
                        }
                        mediaInfo.outputSampleRate = mediaInfo.sampleRate;
                        if (mediaInfo.outputSampleRate <= 0) {
                            // A source without a sample rate falls back to 44100 Hz before
                            // clamping.
                            mediaInfo.outputSampleRate = 44100;
                        }
                        // Clamps only against the lowest bound of the first range and the highest
                        // bound of the last, so a rate lying between two ranges is kept as it is.
                        Range<Integer>[] sampleRateRanges = audioCapabilities.getSupportedSampleRateRanges();
                        if (sampleRateRanges != null && sampleRateRanges.length > 0) {
                            int lower = sampleRateRanges[0].getLower();
                            int upper = sampleRateRanges[sampleRateRanges.length - 1].getUpper();
                            if (mediaInfo.outputSampleRate < lower) {
                                mediaInfo.outputSampleRate = lower;
                            } else if (mediaInfo.outputSampleRate > upper) {
                                mediaInfo.outputSampleRate = upper;
                            }
                        }
                        mediaInfo.outputBitrate = mediaInfo.bitrate;
                        if (mediaInfo.outputBitrate <= 0) {
                            // A source without a bitrate falls back to 96000 before clamping to
                            // the encoder's range.
                            mediaInfo.outputBitrate = 96000;
                        }
                        Range<Integer> bitrateRange = audioCapabilities.getBitrateRange();
                        if (bitrateRange != null) {
                            int lower = bitrateRange.getLower();
                            int upper = bitrateRange.getUpper();
                            if (mediaInfo.outputBitrate < lower) {
                                mediaInfo.outputBitrate = lower;
                            } else if (mediaInfo.outputBitrate > upper) {
                                mediaInfo.outputBitrate = upper;
                            }
                        }
                        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mediaInfo.outputSampleRate, mediaInfo.outputChannelCount);
                        format.setLong(MediaFormat.KEY_DURATION, mediaInfo.audioDurationUs);
                        format.setInteger(MediaFormat.KEY_PCM_ENCODING, mediaInfo.outputPcmEncoding);
                        format.setInteger(MediaFormat.KEY_BIT_RATE, mediaInfo.outputBitrate);
                        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                        // 65536 matches the largest chunk the decode thread reads from the
                        // transformer.
                        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 65536);
                        mediaInfo.encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        // 8-bit PCM counts 1 byte per sample and every other encoding 2; for 48000
                        // Hz mono 16-bit this gives 96000 bytes per second.
                        int bytesPerSample = 2;
                        if (mediaInfo.pcmEncoding == AudioFormat.ENCODING_PCM_8BIT) {
                            bytesPerSample = 1;
                        }
                        mediaInfo.bytesPerSecond = mediaInfo.sampleRate * bytesPerSample * mediaInfo.channelCount;
                    }
                    codecsReady = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure releases whichever codec was already created, so no half-built
                    // codec is kept.
                    if (mediaInfo.decoder != null) {
                        mediaInfo.decoder.release();
                        mediaInfo.decoder = null;
                    }
                    if (mediaInfo.encoder != null) {
                        mediaInfo.encoder.release();
                        mediaInfo.encoder = null;
                    }
                }
            }
            // Dropping the audio track here makes start release the muxer, delete the file and
            // return false below.
            if (!codecsReady) {
                mediaInfo.audioFormat = null;
                mediaInfo.audioTrackIndex = -1;
            }
        }

        // From here the job runs on worker threads; the decode thread starts the encoder thread,
        // which in turn starts the video thread.
        if (mediaInfo.audioTrackIndex >= 0) {
            AudioExtractAndDecodeThread decodeThread = new AudioExtractAndDecodeThread();
            mediaInfo.decodeThread = decodeThread;
            decodeThread.mediaInfo = mediaInfo;
            decodeThread.start();
            return true;
        } else {
            // The output file created by the muxer is deleted so a failed start leaves no empty
            // file.
            mediaInfo.muxer.release();
            new File(mediaInfo.outputPath).delete();
            return false;
        }
    }

    /**
     * Marks the job as cancelled and finish-requested without releasing anything; the worker loops
     * see cancelled and end, and their completion calls release resources and report onInterrupt.
     */
    public static void reportError(VoiceChanger voiceChanger, MediaInfo mediaInfo, Exception e) {
        if (voiceChanger == null) {
            throw new NullPointerException();
        }
        if (mediaInfo != null) {
            if (mediaInfo.cancelled != null) {
                mediaInfo.cancelled.getAndSet(true);
            } else {
                mediaInfo.cancelled = new AtomicBoolean(true);
            }
            mediaInfo.finishRequested.getAndSet(true);
        }
    }

    /**
     * Called by the video thread when it ends. It records encodeDone and finishes the job only
     * when decoding never began or the audio side has already set finishRequested; otherwise the
     * encoder thread's maybeComplete finishes.
     */
    public static void complete(VoiceChanger voiceChanger, MediaInfo mediaInfo) {
        if (voiceChanger == null) {
            throw new NullPointerException();
        }
        if (mediaInfo != null) {
            mediaInfo.encodeDone.getAndSet(true);
            // complete sets encodeDone before reading finishRequested, and maybeComplete sets
            // finishRequested before reading encodeDone, so when both threads end together at
            // least one of them goes on to finish the job.
            boolean hasMoreAudio = mediaInfo.decodeStarted.get() && !mediaInfo.finishRequested.get();
            if (hasMoreAudio) {
                return;
            }
            // Only the first caller across complete and maybeComplete gets past this line.
            if (mediaInfo.finished.getAndSet(true)) {
                return;
            }

            // Releases before the file is deleted, so the muxer is stopped first.
            voiceChanger.releaseResources(mediaInfo);

            // A cancelled or failed job leaves no output file behind.
            if (mediaInfo.cancelled != null && mediaInfo.cancelled.get()) {
                File outFile = new File(mediaInfo.outputPath);
                outFile.delete();
            }

            // The listener is told of the outcome only after everything has been released.
            if (mediaInfo.listener != null) {
                if (mediaInfo.cancelled != null && mediaInfo.cancelled.get()) {
                    mediaInfo.listener.onInterrupt(mediaInfo.sourcePath, mediaInfo.outputPath);
                } else {
                    mediaInfo.listener.onFinish(mediaInfo.sourcePath, mediaInfo.outputPath, System.currentTimeMillis() - mediaInfo.startTimeMillis);
                }
            }
        }
    }

    /**
     * Called when the audio side ends, from the encoder thread or from a decode thread that failed
     * before starting it. It records finishRequested and finishes unless a video thread exists
     * that has not yet called complete.
     */
    public static void maybeComplete(VoiceChanger voiceChanger, MediaInfo mediaInfo) {
        if (voiceChanger == null) {
            throw new NullPointerException();
        }
        if (mediaInfo == null) {
            return;
        }
        // Set first so that a video thread reaching complete after this point sees it and finishes
        // the job itself.
        mediaInfo.finishRequested.getAndSet(true);
        // without a running video thread nobody else will finish the job
        if (!mediaInfo.encodeDone.get() && mediaInfo.videoThread != null) {
            return;
        }
        // Shares the once-only guard with complete, so resources are released and the listener
        // notified a single time.
        if (mediaInfo.finished.getAndSet(true)) {
            return;
        }

        voiceChanger.releaseResources(mediaInfo);

        if (mediaInfo.cancelled != null && mediaInfo.cancelled.get()) {
            File outFile = new File(mediaInfo.outputPath);
            outFile.delete();
        }

        if (mediaInfo.listener != null) {
            if (mediaInfo.cancelled != null && mediaInfo.cancelled.get()) {
                mediaInfo.listener.onInterrupt(mediaInfo.sourcePath, mediaInfo.outputPath);
            } else {
                mediaInfo.listener.onFinish(mediaInfo.sourcePath, mediaInfo.outputPath, System.currentTimeMillis() - mediaInfo.startTimeMillis);
            }
        }
    }

    /**
     * Each resource is released in its own try block, so one failure does not stop the others, and
     * each field that was released is set to null so a second call skips it.
     */
    public final void releaseResources(MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return;
        }
        if (mediaInfo.videoExtractor != null) {
            try {
                mediaInfo.videoExtractor.release();
                mediaInfo.videoExtractor = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mediaInfo.audioExtractor != null) {
            try {
                mediaInfo.audioExtractor.release();
                mediaInfo.audioExtractor = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing first makes room in the 64-frame queue, so the marker put does not block, and a
        // thread waiting in take receives the end marker.
        if (mediaInfo.frameQueue != null) {
            try {
                mediaInfo.frameQueue.clear();
                mediaInfo.frameQueue.put(new AudioFrameData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // stop is called before release; when stop throws, release is skipped and the field stays
        // set.
        if (mediaInfo.decoder != null) {
            try {
                mediaInfo.decoder.stop();
                mediaInfo.decoder.release();
                mediaInfo.decoder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mediaInfo.encoder != null) {
            try {
                mediaInfo.encoder.stop();
                mediaInfo.encoder.release();
                mediaInfo.encoder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // stop and release have separate try blocks, so a muxer that never started, where stop
        // throws, is still released.
        if (mediaInfo.muxer != null) {
            try {
                mediaInfo.muxer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaInfo.muxer.release();
                mediaInfo.muxer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
