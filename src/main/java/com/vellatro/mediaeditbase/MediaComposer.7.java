package com.vellatro.mediaeditbase;
import android.media.MediaCodec;

import com.vellatro.mediaeditbase.jni.AudioResampler;
import com.vellatro.mediaeditbase.util.AudioUtil;
import com.vellatro.mediaeditbase.util.ByteUtil;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;

public class MediaComposer {

    public enum EComposeMode {
        EComposeDefault,
        EComposeOnyAudio,
        EComposeOnyVideo,
    }

    /**
     * 音频轨道
     */
    public class AudioBaseTrack extends BaseTrack {
        //采样率
        public int sampleRate;
        //声道数
        public int channelCount;
        //位深
        public int bitDepth;
        //pcm重采样
        public AudioResampler resampler;
        //音频转换器
        public AudioTransformer transformer;
        //音频帧投递线程
        public AudioFrameOfferThread offerThread;
        //音频左右通道音量
        public float leftVolume = 1f, rightVolume = 1f;
        //音频帧数据队列
        public LinkedBlockingDeque<AudioFrameData> frameQueue = new LinkedBlockingDeque<>(1);

        private AudioBaseTrack() {
            super();
        }
    }

    /**
     * 音频合成处理线程
     */
    public class AudioMixThread extends Thread {

        public ComposeContext composeContext;

        private AudioMixThread() {}

        public static ComposeContext setComposeContext(AudioMixThread thread, ComposeContext composeContext) {
            thread.composeContext = composeContext;
            return composeContext;
        }

        @Override
        public void run() {

            ArrayList<AudioMixer.AudioTrackData> audioTrackData;
            boolean bufferEof = false;
            byte[] mixed;
            boolean hasDelayedTrack;
            float frameBytes;

            try {
                // The latch is created before the encode thread starts. Waiters can then block
                // until this thread counts it down at exit.
                this.composeContext.audioMixLatch = new CountDownLatch(1);
                this.composeContext.mixStarted.getAndSet(true);
                this.composeContext.audioEncodeThread = new AudioEncodeAndMuxThread();
                this.composeContext.audioEncodeThread.composeContext = this.composeContext;
                this.composeContext.audioEncodeThread.start();

                while (!bufferEof) {
                    if ((this.composeContext.stopFlag != null && this.composeContext.stopFlag.get()) || this.composeContext.cancelled.get()) {
                        break;
                    }

                    //标识是否存在尚未开始的延迟轨道
                    hasDelayedTrack = false;
                    //各轨道的音频数据
                    audioTrackData = null;

                    for (AudioBaseTrack audioTrack : this.composeContext.audioTracks) {

                        //1.非暂停且未结束
                        if (audioTrack.endTimeUs >= this.composeContext.currentTimeUs && !audioTrack.paused.get() && !audioTrack.finished.get()) {
                            //2.音频轨道是否延迟
                            if (audioTrack.startTimeUs > this.composeContext.currentTimeUs) {
                                hasDelayedTrack = true;
                            } else {
                                // Each track's offer thread is started lazily, the first time the
                                // mix clock reaches the track's start time.
                                if (audioTrack.offerThread == null) {
                                    audioTrack.offerThread = new AudioFrameOfferThread();
                                    audioTrack.offerThread.composeContext = this.composeContext;
                                    audioTrack.offerThread.audioTrack = audioTrack;
                                    audioTrack.offerThread.start();
                                }
                                // Blocks until this track's offer thread delivers a frame. The
                                // queue capacity is 1, so mixing runs in lockstep with each offer
                                // thread, and a track whose thread never puts a frame stalls the
                                // whole loop.
                                AudioFrameData audioFrameData = audioTrack.frameQueue.take();
                                //音频轨道正常
                                if (audioFrameData != null && audioFrameData.audioBytes != null && audioFrameData.audioBytes.length > 0) {
                                    if (audioTrackData == null) {
                                        audioTrackData = new ArrayList<>();
                                    }
                                    AudioMixer.AudioTrackData singleData = new AudioMixer.AudioTrackData();
                                    singleData.audioBytes = audioFrameData.audioBytes;
                                    audioTrackData.add(singleData);
                                }
                            }
                        }
                    }

                    if ((this.composeContext.stopFlag != null && this.composeContext.stopFlag.get())  || this.composeContext.cancelled.get()) {
                        break;
                    }

                    //存在有效音轨信息
                    if (audioTrackData != null) {
                        // One track's bytes are passed through unchanged, and only two or more are
                        // mixed. audioTrackData is never empty here, because it is created
                        // together with its first element.
                        if (audioTrackData.size() <= 1) {
                            //只有一条音频数据，直接使用
                            mixed = audioTrackData.get(0).audioBytes;
                        } else {
                            //存在多条音频数据
                            mixed = AudioUtil.mixAudios(audioTrackData);
                        }
                    } else {
                        mixed = null;
                    }

                    if ((this.composeContext.stopFlag != null && this.composeContext.stopFlag.get())  || this.composeContext.cancelled.get()) {
                        break;
                    }

                    if (mixed != null) {
                        //原始pcm音频数据
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        bufferInfo.offset = 0;
                        bufferInfo.size = mixed.length;
                        bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                        bufferInfo.presentationTimeUs = this.composeContext.currentTimeUs;

                        AudioFrameData audioFrameData = new AudioFrameData();
                        audioFrameData.audioBytes = mixed;
                        audioFrameData.bufferInfo = bufferInfo;
                        this.composeContext.audioFrameQueue.put(audioFrameData);
                        frameBytes = mixed.length;
                    } else {
                        //没有数据且没有延迟轨道，混音结束
                        if (!hasDelayedTrack) {
                            bufferEof = true;
                            continue;
                        }
                        //延迟轨道尚未开始，按4096字节推进时间
                        frameBytes = 4096.0F;
                    }
                    // Advances the mix clock by treating frameBytes as samples, without dividing
                    // by channel count or bytes per sample. For example, 4096 bytes at 44100 Hz
                    // gives (long)(4096 / 44100 * 1e6) = 92879 us. Time units for real frames
                    // follow the same rule, so changing it shifts every presentation timestamp.
                    this.composeContext.currentTimeUs += (long) (frameBytes / this.composeContext.sampleRate * 1000000.0F);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MediaComposer.markAudioError(MediaComposer.this, this.composeContext, e);
            } finally {
                // The read lock guards iteration over audioTracks while clearing. This frees any
                // offer thread blocked on a full per-track queue after mixing stops.
                this.composeContext.tracksLock.readLock().lock();

                try {
                    for (AudioBaseTrack audioTrack : this.composeContext.audioTracks) {
                        if (!audioTrack.frameQueue.isEmpty()) {
                            audioTrack.frameQueue.clear();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.composeContext.tracksLock.readLock().unlock();
                }
            }

            //添加空的音频尾帧，通知编码线程结束
            try {
                // An AudioFrameData with null bufferInfo and audioBytes is the end marker. The
                // encode thread treats any frame missing either field as the last one, so this put
                // must run after every path out of the loop, including errors.
                this.composeContext.audioFrameQueue.put(new AudioFrameData());
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.composeContext.audioMixThread = null;
            this.composeContext.audioMixLatch.countDown();
            this.composeContext.audioMixLatch = null;
        }

    }

    /**
     * 音频帧投递线程
     */
    public class AudioFrameOfferThread extends Thread {

        public ComposeContext composeContext;

        public AudioBaseTrack audioTrack;
    }

    /**
     * 音频帧数据
     */
    public class AudioFrameData {

        public MediaCodec.BufferInfo bufferInfo;

        public byte[] audioBytes;

        private AudioFrameData() {}

        public static byte[] setAudioBytes(AudioFrameData data, byte[] audioBytes) {
            data.audioBytes = audioBytes;
            return audioBytes;
        }

    }

    /**
     * 音频编码和写入文件线程
     */
    public class AudioEncodeAndMuxThread extends Thread {

        public ComposeContext composeContext;

        @Override
        public void run() {

            byte[] pcmOutBuffer = null;
            AudioFrameData audioFrameData;
            short[] pcmShorts;
            int inBufferIndex;
            int outBufferIndex;
            MediaCodec.BufferInfo audioOutBufferInfo = null;
            ByteBuffer inBuffer;
            ByteBuffer outBuffer;

            try {
                this.composeContext.audioDoneLatch = new CountDownLatch(1);
                // In audio-only mode the audio codec is never started, and pcmEncoder writes to
                // outputStream instead.
                if (this.composeContext.composeMode != EComposeMode.EComposeOnyAudio) {
                    this.composeContext.audioCodec.start();
                }

                audioOutBufferInfo = new MediaCodec.BufferInfo();
                boolean audioDone = false;

                while (!audioDone) {
                    if ((this.composeContext.stopFlag != null && this.composeContext.stopFlag.get()) || this.composeContext.cancelled.get()) {
                        break;
                    }

                    audioFrameData = this.composeContext.audioFrameQueue.take();
                    if (audioFrameData == null || audioFrameData.bufferInfo == null || audioFrameData.audioBytes == null) {
                        audioDone = true;
                    }

                    //进度百分比，未计算时为-1
                    int percent = -1;

                    if (this.composeContext.composeMode != EComposeMode.EComposeOnyAudio) {
                        if (!audioDone) {
                            // Waits up to 100 ms for an input slot. On timeout the codec is
                            // flushed and the frame just taken from the queue is dropped, not
                            // retried.
                            inBufferIndex = this.composeContext.audioCodec.dequeueInputBuffer(100 * 1000);
                            if (inBufferIndex < 0) {
                                this.composeContext.audioCodec.flush();
                                continue;
                            }
                            inBuffer = this.composeContext.audioCodec.getInputBuffer(inBufferIndex);
                            ((Buffer) inBuffer).clear();
                            ((Buffer) inBuffer).limit(audioFrameData.audioBytes.length);
                            inBuffer.put(audioFrameData.audioBytes);
                            //音频帧数据入队
                            this.composeContext.audioCodec.queueInputBuffer(inBufferIndex, 0, audioFrameData.audioBytes.length, audioFrameData.bufferInfo.presentationTimeUs, audioFrameData.bufferInfo.flags);
                        } else {
                            // On the end marker the codec is flushed instead of given an
                            // end-of-stream input. Output still pending inside the codec is
                            // discarded, not drained.
                            this.composeContext.audioCodec.flush();
                        }

                        //音频帧数据出队
                        outBufferIndex = this.composeContext.audioCodec.dequeueOutputBuffer(audioOutBufferInfo, 0);

                        switch (outBufferIndex) {
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                break;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                composeContext.audioFormat = composeContext.audioCodec.getOutputFormat();
                                if (composeContext.audioFormat == null) {
                                    MediaComposer.markAudioError(MediaComposer.this, composeContext, new RuntimeException("audio output format exception"));
                                    return;
                                }

                                // The audio track must be added before the muxer starts. The latch
                                // countdown then lets the video side go on, and this thread waits
                                // for the video format when a video latch exists, so both tracks
                                // are registered before start().
                                this.composeContext.audioTrackIndex = this.composeContext.muxer.addTrack(this.composeContext.audioFormat);
                                //音频格式配置完成
                                this.composeContext.audioFormatLatch.countDown();
                                if (this.composeContext.videoFormatLatch != null) {
                                    try {
                                        //等待视频格式配置完成
                                        this.composeContext.videoFormatLatch.await();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                this.composeContext.muxerLock.lock();
                                try {
                                    // Whichever of the audio and video threads gets here first
                                    // starts the muxer. The flag checked under muxerLock keeps
                                    // start() from being called twice.
                                    if (!this.composeContext.muxerStarted) {
                                        ComposeContext.setMuxerStarted(this.composeContext, true);
                                        this.composeContext.muxer.start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    this.composeContext.muxerLock.unlock();
                                }
                        }

                        // Drains every ready output buffer with zero timeout. Each one is written
                        // under muxerLock, shared with the video writer, then released back to the
                        // codec.
                        while (outBufferIndex >= 0) {
                            //成功取到队列中的一帧
                            outBuffer = this.composeContext.audioCodec.getOutputBuffer(outBufferIndex);
                            this.composeContext.muxerLock.lock();
                            try {
                                this.composeContext.muxer.writeSampleData(composeContext.audioTrackIndex, outBuffer, audioOutBufferInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                this.composeContext.muxerLock.unlock();
                            }
                            this.composeContext.audioCodec.releaseOutputBuffer(outBufferIndex, false);
                            outBufferIndex = this.composeContext.audioCodec.dequeueOutputBuffer(audioOutBufferInfo, 0);
                        }
                    } else {
                        //已经是尾帧了
                        if (audioDone) {
                            // In audio-only mode output goes through pcmEncoder, not MediaCodec.
                            // The end marker triggers a final flush of the encoder's buffered data
                            // and then leaves the loop.
                            if (pcmOutBuffer == null) {
                                pcmOutBuffer = new byte[65536];
                            }
                            int encoded = this.composeContext.pcmEncoder.flush(pcmOutBuffer);
                            if (encoded > 0) {
                                this.composeContext.outputStream.write(pcmOutBuffer, 0, encoded);
                            }
                            //及时跳出循环
                            break;
                        }

                        // The mixed bytes are reinterpreted as 16-bit samples, so the encoder's
                        // sample count is half the byte length.
                        pcmShorts = ByteUtil.bytesToShorts(audioFrameData.audioBytes);
                        if (pcmOutBuffer == null) {
                            pcmOutBuffer = new byte[65536];
                        }
                        int encoded = this.composeContext.pcmEncoder.encode(pcmShorts, pcmOutBuffer, pcmShorts.length);
                        if (encoded > 0) {
                            this.composeContext.outputStream.write(pcmOutBuffer, 0, encoded);
                        }
                    }

                    //进度监听
                    if (this.composeContext.progressListener != null) {
                        // Progress is the presentation time over durationUs and is kept monotonic
                        // through composeContext.progress. When endOffset is at least 0 it is
                        // averaged with lastProgress.
                        if (this.composeContext.durationLimit < Integer.MAX_VALUE) {
                            float progress = (float) audioOutBufferInfo.presentationTimeUs / this.composeContext.durationUs;
                            if (this.composeContext.progress < progress) {
                                this.composeContext.progress = progress;
                            }

                            if (this.composeContext.endOffset >= 0) {
                                progress = (this.composeContext.progress + this.composeContext.lastProgress) / 2.0f;
                            } else {
                                progress = this.composeContext.progress;
                            }

                            percent = (int) (100.0f * progress);
                            // Skips the listener unless the whole percent has risen. Note that
                            // continue also skips the currentTimeUs-based report below for this
                            // frame.
                            if (percent <= this.composeContext.lastPercent.get()) {
                                continue;
                            }
                            this.composeContext.lastPercent.getAndSet(percent);
                        }

                        if (this.composeContext.currentTimeUs > this.composeContext.lastReportedTime.get()) {
                            this.composeContext.lastReportedTime.getAndSet(this.composeContext.currentTimeUs);
                            try {
                                this.composeContext.progressListener.onProgress(this.composeContext.owner, this.composeContext.lastReportedTime.get(), percent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MediaComposer.markAudioError(MediaComposer.this, this.composeContext, e);
            } finally {
                this.composeContext.audioFrameQueue.clear();
                this.composeContext.audioEncodeThread = null;
                this.composeContext.audioDoneLatch.countDown();
                this.composeContext.audioDoneLatch = null;
                MediaComposer.finishComposeAudio(MediaComposer.this, this.composeContext);
            }

        }

    }

}
