/*
 * Extracts the audio track of a media file, optionally trimmed to a time range, and writes it out
 * as MP3. start validates the arguments, probes the file, and prepares a MediaCodec decoder and an
 * MP3Encoder inside one shared MediaInfo. It then launches a decode thread and returns at once.
 * The decode thread feeds compressed samples to the decoder and pushes copied PCM frames into a
 * bounded queue, and it starts a second thread that takes those frames, encodes them and appends
 * the bytes to the output stream. An empty frame ends the queue, after which the encode thread
 * flushes the encoder and releaseResources closes everything and reports finish or interrupt on
 * the main thread; one AtomicBoolean carries both caller cancellation and failures.
 */
package com.selnelor.mediaedit.tool;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellatro.mediaeditbase.jni.MP3Encoder;
import com.vellatro.mediaeditbase.util.ByteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Has no fields; each start call builds its own MediaInfo and threads, so calls do not share
 * state.
 */
public class Video2AudioPicker {

    /**
     * onProgress runs on the encode thread, while onFinish and onInterrupt are posted to the main
     * looper by releaseResources.
     */
    public interface OnComposerStateListener {
        /**
         * percent is sent only when it rises above the highest value already sent for this job.
         */
        void onProgress(String sourcePath, String targetPath, int percent);
        void onFinish(String sourcePath, String targetPath, long costTime);
        void onInterrupt(String sourcePath, String targetPath);
    }

    /**
     * Returns true only once the decode thread is running; the result then arrives through the
     * listener. A negative endUs means to the end of the track. On most false returns after the
     * output file is opened, that file is deleted again.
     */
    public boolean start(String sourcePath, String outAudioPath, long startUs, long endUs, AtomicBoolean isInterrupt, OnComposerStateListener onComposerStateListener) {
        if(sourcePath == null || outAudioPath == null || onComposerStateListener == null || sourcePath.equals(outAudioPath)) {
            return false;
        }

        // A negative start is treated as the beginning of the track.
        if(startUs < 0) {
            startUs = 0;
        }

        // Example: startUs 1,000,000 and endUs 1,200,000 gives 1,200,000 < 1,500,000, so false is
        // returned before any file is touched; endUs -1 skips this check.
        if(endUs < 0 || endUs >= (startUs + 500000)) {
            File file = new File(sourcePath);
            if(!file.exists() || !file.isFile()) {
                return false;
            }

            MediaInfo mediaInfo = new MediaInfo();
            // Wall-clock start, later subtracted to give the costTime passed to onFinish.
            mediaInfo.startTime = System.currentTimeMillis();
            mediaInfo.sourcePath = sourcePath;
            mediaInfo.outputPath = outAudioPath;
            mediaInfo.startOffset = startUs;
            mediaInfo.endOffset = endUs;
            mediaInfo.cancelFlag = isInterrupt;
            mediaInfo.listener = onComposerStateListener;

            try {
                File outputFile = new File(outAudioPath);
                if(outputFile.getParentFile().exists() && outputFile.getParentFile().isDirectory()) {
                    //OK
                } else if(!outputFile.getParentFile().mkdirs()) {
                    return false;
                }
                // Opening the stream creates or truncates the target file, which is why the later
                // failure paths delete it.
                mediaInfo.outputStream = new FileOutputStream(mediaInfo.outputPath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The catch above only logs, so this null check is what turns a failed open into
            // false.
            if(mediaInfo.outputStream == null) {
                return false;
            }

            MediaExtractor mediaExtractor = null;
            try {
                // This extractor is only for probing and is released in the finally block; the
                // decode thread opens its own.
                mediaExtractor = new MediaExtractor();
                mediaExtractor.setDataSource(mediaInfo.sourcePath);
                int trackCount = mediaExtractor.getTrackCount();
                if(trackCount <= 0) {
                    new File(mediaInfo.outputPath).delete();
                    return false;
                }
                // Each audio track found overwrites the previous choice, so with several audio
                // tracks the last one is used.
                for(int i = 0; i < trackCount; ++i) {
                    MediaFormat format = mediaExtractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if(mime.startsWith("audio/")) {
                        mediaInfo.audioTrackIndex = i;
                        mediaInfo.format = format;
                        if(format.containsKey(MediaFormat.KEY_DURATION)) {
                            mediaInfo.durationUs = format.getLong(MediaFormat.KEY_DURATION);
                        }
                        if(format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                            mediaInfo.channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        }
                        if(format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                            mediaInfo.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        }
                        if(format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                            mediaInfo.bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                        }
                    }
                }
                // Defaults for keys the format lacks: 96 kbps, mono, 44100 Hz. These values are
                // passed to MP3Encoder.init.
                if(mediaInfo.bitrate == 0) {
                    mediaInfo.bitrate = 96 * 1000;
                }
                if(mediaInfo.channelCount <= 0) {
                    mediaInfo.channelCount = 1;
                }
                if(mediaInfo.sampleRate <= 0) {
                    mediaInfo.sampleRate = 44100;
                }

                // A track without KEY_DURATION keeps durationUs at 0 and is rejected here as well.
                if(mediaInfo.audioTrackIndex < 0 || mediaInfo.format == null || mediaInfo.durationUs <= 0) {
                    //无音频通道
                    new File(mediaInfo.outputPath).delete();
                    return false;
                }

                // findDecoderForFormat yields null when no regular codec supports the format;
                // resetting the index to -1 sends start into the cleanup branch further down.
                MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                String name = mediaCodecList.findDecoderForFormat(mediaInfo.format);
                if(name == null) {
                    mediaInfo.audioTrackIndex = -1;
                    mediaInfo.format = null;
                    if(mediaInfo.codec != null) {
                        try {
                            mediaInfo.codec.release();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if(mediaInfo.encoder != null) {
                        try {
                            mediaInfo.encoder.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    // Configured with no surface and no crypto, and flag 0 makes it a decoder; it
                    // is started later by the decode thread.
                    mediaInfo.codec = MediaCodec.createByCodecName(name);
                    mediaInfo.codec.configure(mediaInfo.format, null, null, 0);
                    mediaInfo.encoder = new MP3Encoder();
                    // The encoder takes the track's sample rate, channel count and bitrate, so it
                    // receives PCM in the layout the decoder produces.
                    mediaInfo.encoder.init(mediaInfo.sampleRate, mediaInfo.channelCount, mediaInfo.bitrate, 5);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(mediaInfo.codec != null) {
                    try {
                        mediaInfo.codec.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if(mediaInfo.encoder != null) {
                    try {
                        mediaInfo.encoder.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                new File(mediaInfo.outputPath).delete();
                return false;
            } finally {
                // Runs on every exit from the try, including the early returns.
                if(mediaExtractor != null) {
                    try {
                        mediaExtractor.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Example: with duration 8,000,000 and endUs -1, the end becomes 8,000,000; an end
            // past the duration is clamped the same way.
            if(mediaInfo.endOffset < 0 || mediaInfo.endOffset > mediaInfo.durationUs) {
                mediaInfo.endOffset = mediaInfo.durationUs;
            }

            // Checked again after clamping. Example: start 7,800,000 with duration 8,000,000
            // leaves 200,000, so false is returned. A start past the duration gives a negative
            // length and is rejected too.
            if(mediaInfo.endOffset - mediaInfo.startOffset < 500000) {
                //音频片段最短时长为0.5秒
                if(mediaInfo.codec != null) {
                    try {
                        mediaInfo.codec.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(mediaInfo.encoder != null) {
                    try {
                        mediaInfo.encoder.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                new File(mediaInfo.outputPath).delete();
                return false;
            }

            // The index is -1 here only when no decoder was found. Resources are released, the
            // output deleted, and false is returned.
            if(mediaInfo.audioTrackIndex >= 0) {
                // From here the MediaInfo belongs to the threads, and start no longer touches it.
                mediaInfo.extractThread = new AudioExtractAndDecodeThread();
                mediaInfo.extractThread.info = mediaInfo;
                mediaInfo.extractThread.start();
            } else {
                if(mediaInfo.codec != null) {
                    try {
                        mediaInfo.codec.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(mediaInfo.encoder != null) {
                    try {
                        mediaInfo.encoder.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    mediaInfo.outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new File(mediaInfo.outputPath).delete();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Closes each resource in its own try so one failure does not stop the others, then reports
     * the outcome. It runs once per job: from the encode thread's finally, or from the decode
     * thread when the encode thread was never created.
     */
    public static void releaseResources(Video2AudioPicker picker, MediaInfo info) {
        if(info != null) {
            if(info.extractor != null) {
                try {
                    info.extractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (info.codec != null) {
                try {
                    // The decoder is stopped before it is released because it was started by the
                    // decode thread.
                    info.codec.stop();
                    info.codec.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (info.encoder != null) {
                try {
                    info.encoder.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(info.outputStream != null) {
                try {
                    info.outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(info.listener != null) {
                // A Handler bound to the main looper makes the listener callbacks run on the main
                // thread. It acts only on the message it sends to itself.
                new Handler(Looper.getMainLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        if(msg != null && msg.what == 0x6600 && info.listener != null) {
                            // The flag is set either by the caller or by markFailed, so a failure
                            // is also reported as an interrupt and its partial output is deleted.
                            if (info.cancelFlag != null && info.cancelFlag.get()) {
                                //中断
                                new File(info.outputPath).delete();
                                info.listener.onInterrupt(info.sourcePath, info.outputPath);
                            } else {
                                long costTime = System.currentTimeMillis() - info.startTime;
                                info.listener.onFinish(info.sourcePath, info.outputPath, costTime);
                            }
                        }
                    }
                }.sendEmptyMessage(0x6600);
            }
        }
    }

    /**
     * Records a failure only by raising the cancel flag, so both threads stop at their next check.
     * The exception is not kept. A flag is created when the caller passed none.
     */
    public static void markFailed(Video2AudioPicker picker, MediaInfo info, Exception e) {
        if(info != null) {
            if(info.cancelFlag != null) {
                info.cancelFlag.getAndSet(true);
            } else {
                info.cancelFlag = new AtomicBoolean(true);
            }
        }
    }

    /**
     * State shared by start and both threads. start fills it before the decode thread begins; the
     * decode thread later sets extractor and encodeThread.
     */
    public class MediaInfo {
        public String sourcePath;
        public String outputPath;
        public MediaFormat format;
        public MediaCodec codec;
        public MediaExtractor extractor;
        public MP3Encoder encoder;
        public long startTime;
        public long durationUs;
        public long startOffset;
        public long endOffset;
        public int channelCount;
        public int sampleRate;
        public int bitrate;
        /**
         * Highest percent reported so far. It starts at 0, so negative progress values are never
         * sent.
         */
        public int lastProgress;
        /**
         * -1 means no usable audio track or no decoder.
         */
        public int audioTrackIndex = -1;
        public OnComposerStateListener listener;
        public FileOutputStream outputStream;
        public AtomicBoolean cancelFlag;
        /**
         * The 64-frame capacity bounds memory; the decode thread waits in putFrame while the queue
         * is full.
         */
        public LinkedBlockingDeque<AudioFrameData> frameQueue = new LinkedBlockingDeque<>(64);
        public AudioExtractAndDecodeThread extractThread;
        public AudioEncodeAndMuxThread encodeThread;
        MediaInfo() {
            // Both offsets start at -1 and are overwritten by start before the threads run.
            startOffset = -1;
            endOffset = -1;
        }
    }

    /**
     * One decoded PCM chunk. An instance with null fields is the end-of-queue marker.
     */
    public class AudioFrameData {
        public MediaCodec.BufferInfo bufferInfo;
        public byte[] data;
    }

    public class AudioExtractAndDecodeThread extends Thread{
        public MediaInfo info;

        /**
         * Offers in 100 ms slices so a cancelled job cannot block forever on a full queue. After
         * cancellation it returns without queuing, so the frame, even an end marker, may be
         * dropped.
         */
        private void putFrame(AudioFrameData frame) throws InterruptedException {
            while (!info.frameQueue.offer(frame, 100, TimeUnit.MILLISECONDS)) {
                if(info.cancelFlag != null && info.cancelFlag.get()) {
                    return;
                }
            }
        }

        @Override
        public void run() {
            boolean isExtractDone = false;
            boolean isDecodeDone = false;
            try {
                // A separate extractor for reading samples; releaseResources frees it.
                info.extractor = new MediaExtractor();
                info.extractor.setDataSource(info.sourcePath);
                info.extractor.selectTrack(info.audioTrackIndex);
                // The decoder is started before the encode thread exists, so the consumer only
                // ever sees frames from a running decoder.
                info.codec.start();
                info.encodeThread = new AudioEncodeAndMuxThread();
                info.encodeThread.info = info;
                info.encodeThread.start();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                if(info.startOffset > 0) {
                    // Seeks to the nearest sync sample, so the first decoded frames may sit
                    // slightly before or after startOffset.
                    info.extractor.seekTo(info.startOffset, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }
                while (!isDecodeDone) {
                    if(info.cancelFlag != null && info.cancelFlag.get()) {
                        break;
                    }

                    int inputIndex = -1;
                    // Once end of stream has been queued, no more input buffers are requested, but
                    // the loop keeps draining output until the decoder echoes the end flag.
                    if(!isExtractDone) {
                        inputIndex = info.codec.dequeueInputBuffer(100000);
                    }
                    if(inputIndex >= 0) {
                        ByteBuffer inputBuff = info.codec.getInputBuffer(inputIndex);
                        int size = info.extractor.readSampleData(inputBuff, 0);
                        // A negative size means the extractor has no more samples, so an empty
                        // buffer carries the end-of-stream flag.
                        if(size < 0) {
                            info.codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            isExtractDone = true;
                        }
                        if(!isExtractDone) {
                            long sampleTime = info.extractor.getSampleTime();
                            // The first sample at or past endOffset is dropped and replaced by end
                            // of stream, so the kept range is [start, endOffset).
                            if(sampleTime >= info.endOffset) {
                                info.codec.queueInputBuffer(inputIndex, 0, 0, sampleTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                isExtractDone = true;
                            } else {
                                info.codec.queueInputBuffer(inputIndex, 0, size, sampleTime, info.extractor.getSampleFlags());
                            }
                        }
                    }

                    // A zero timeout polls without waiting, so a slow decoder does not stall input
                    // feeding; negative status codes are simply skipped.
                    int outputIndex = info.codec.dequeueOutputBuffer(bufferInfo, 0);
                    switch (outputIndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            break;

                        default:
                            // Drains every output buffer that is ready in one pass before feeding
                            // more input.
                            while (outputIndex >= 0) {
                                if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    isDecodeDone = true;
                                }
                                // Buffers with no data, such as a bare end-of-stream buffer, are
                                // returned to the codec without being queued.
                                if (bufferInfo.size <= 0) {
                                    info.codec.releaseOutputBuffer(outputIndex, false);
                                    outputIndex = info.codec.dequeueOutputBuffer(bufferInfo, 0);
                                    continue;
                                }
                                ByteBuffer buffer = info.codec.getOutputBuffer(outputIndex);
                                ((Buffer) buffer).position(bufferInfo.offset);
                                ((Buffer) buffer).limit(bufferInfo.offset + bufferInfo.size);
                                // The bytes are copied because the codec reuses the buffer after
                                // releaseOutputBuffer.
                                byte[] newBuff = new byte[bufferInfo.size];
                                buffer.get(newBuff);
                                ((Buffer) buffer).position(bufferInfo.offset);

                                MediaCodec.BufferInfo newBufferInfo = new MediaCodec.BufferInfo();
                                newBufferInfo.offset = bufferInfo.offset;
                                newBufferInfo.size = bufferInfo.size;
                                // The flags come from the extractor's current sample, while the
                                // timestamp comes from the decoder output.
                                newBufferInfo.flags = info.extractor.getSampleFlags();
                                newBufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs;

                                AudioFrameData frameData = new AudioFrameData();
                                frameData.data = newBuff;
                                frameData.bufferInfo = newBufferInfo;
                                // Waits while the queue is full, unless the job is cancelled.
                                putFrame(frameData);
                                info.codec.releaseOutputBuffer(outputIndex, false);
                                outputIndex = info.codec.dequeueOutputBuffer(bufferInfo, 0);
                            }
                            break;
                    }
                    // Advances only when the current sample was actually queued, so no sample is
                    // skipped when no input buffer was free.
                    if(inputIndex >= 0 && !isExtractDone) {
                        info.extractor.advance();
                    }
                }
                //结束
                putFrame(new AudioFrameData());
            } catch (Exception e) {
                // Raising the flag stops the encode thread, and the end marker wakes it if it is
                // blocked in take.
                e.printStackTrace();
                markFailed(Video2AudioPicker.this, info, e);
                try {
                    putFrame(new AudioFrameData());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Without an encoding thread, nothing else would end the job.
                if (info.encodeThread == null) {
                    releaseResources(Video2AudioPicker.this, info);
                }
            }
        }
    }

    public class AudioEncodeAndMuxThread extends Thread{
        public MediaInfo info;

        @Override
        public void run() {
            boolean isExtractDone = false;
            // The 64 KiB output buffer is allocated once, on first use, and reused for every frame
            // and for the final flush.
            byte[] encodeBuffer = null;

            try {
                while (!isExtractDone) {
                    // Cancellation is checked between frames; take then blocks until the decode
                    // thread supplies a frame or the end marker.
                    if(info.cancelFlag != null && info.cancelFlag.get()) {
                        break;
                    }
                    AudioFrameData frame = info.frameQueue.take();
                    // Matches the empty AudioFrameData the decode thread queues when it finishes
                    // or fails.
                    if(frame == null || frame.bufferInfo == null || frame.data == null) {
                        isExtractDone = true;
                    }
                    if(!isExtractDone) {
                        //将读取到的pcm数据进行编码
                        short[] recordingBuffer = ByteUtil.bytesToShorts(frame.data);
                        if(encodeBuffer == null) {
                            encodeBuffer = new byte[64 * 1024];
                        }
                        // The encoder may buffer input and return 0, in which case nothing is
                        // written for this frame.
                        int encByteCount = info.encoder.encode(recordingBuffer, encodeBuffer, recordingBuffer.length);
                        if(encByteCount > 0) {
                            info.outputStream.write(encodeBuffer, 0, encByteCount);
                        }
                        if(info.listener != null) {
                            //录音总时长
                            long totalTime = info.endOffset - info.startOffset;
                            //已完成录音时长
                            long complateTime = frame.bufferInfo.presentationTimeUs - info.startOffset;
                            // Example: start 0, end 10,000,000, frame time 2,500,000 gives 0.25 ×
                            // 100 = 25. Frames before startOffset give negative values that never
                            // pass the next check.
                            int progress = (int) (1.0f * complateTime / totalTime * 100);
                            if(info.lastProgress < progress) {
                                info.lastProgress = progress;
                                try {
                                    info.listener.onProgress(info.sourcePath, info.outputPath, progress);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        if(encodeBuffer == null) {
                            encodeBuffer = new byte[64 * 1024];
                        }
                        // Flushing writes out the MP3 data still held by the encoder;
                        // isExtractDone then ends the loop.
                        int encByteCount = info.encoder.flush(encodeBuffer);
                        if(encByteCount > 0) {
                            info.outputStream.write(encodeBuffer, 0, encByteCount);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A write or encode error is turned into a cancellation, so the result is reported
                // as an interrupt and the file is deleted.
                markFailed(Video2AudioPicker.this, info, e);
            } finally {
                // Runs on every exit, so the job's resources are closed and exactly one finish or
                // interrupt is posted.
                releaseResources(Video2AudioPicker.this, info);
            }
        }
    }
}
