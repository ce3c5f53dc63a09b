package com.vellatro.mediaeditbase;

import android.media.MediaCodec;
import android.media.MediaExtractor;

import com.vellatro.mediaeditbase.jni.AudioResampler;
import com.vellatro.mediaeditbase.util.AudioUtil;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

/**
 * 媒体合成器
 */
public class MediaComposer {

    /**
     * One unit of composed audio. audioBytes normally holds FRAME_SIZE bytes of 16-bit PCM, and
     * bufferInfo is never set in this file. An instance with null audioBytes is queued in the
     * finally block when the queue is empty.
     */
    public class AudioFrameData {
        public byte[] audioBytes;
        public MediaCodec.BufferInfo bufferInfo;

        private AudioFrameData() {}
    }

    /**
     * Feeds decoded frames of audioTrack into its frameQueue, using the sample rate, flags and
     * listener from composeContext.
     */
    public class AudioFrameOfferThread extends Thread {
        public AudioBaseTrack audioTrack;
        public ComposeContext composeContext;

        /**
         * Runs the whole decode pipeline for one file track on this thread. It decodes with the
         * track's codec, widens 8-bit PCM to 16-bit, resamples to the context rate, makes the
         * result stereo, optionally applies pitch, speed and volume, and cuts the stream into
         * FRAME_SIZE-byte frames put on frameQueue in order. On return, finished is set, the queue
         * holds at least one item, and finishLatch has been counted down.
         */
        public final void decodeFileTrack(FileAudioTrack audioTrack) {
            try {
                audioTrack.finishLatch = new CountDownLatch(1);
                // For a paired track, onStart fires only from whichever member starts second,
                // because the first one still sees its partner's started flag as false. A pair
                // therefore reports one start, and an unpaired track reports its own.
                if (ComposeContext.getListener(composeContext) != null && (FileAudioTrack.getPairedTrack(audioTrack) == null || FileAudioTrack.getPairedTrack(audioTrack).started.get())) {
                    try {
                        ComposeContext.getListener(composeContext).onStart(audioTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // This must stay after the onStart check. Setting it earlier would let both
                // members of a pair skip onStart, or both fire it.
                audioTrack.started.getAndSet(true);
                FileAudioTrack.setExtractor(audioTrack, new MediaExtractor());
                FileAudioTrack.getExtractor(audioTrack).setDataSource(FileAudioTrack.getDataPath(audioTrack));
                FileAudioTrack.getExtractor(audioTrack).selectTrack(FileAudioTrack.getTrackIndex(audioTrack));


                FileAudioTrack.getCodec(audioTrack).start();
                boolean inputEnded = false;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                // Only a positive seek position moves the extractor. SEEK_TO_CLOSEST_SYNC lands on
                // the nearest sync sample, which may be before or after the requested time.
                if (FileAudioTrack.getSeekPosition(audioTrack) > 0) {
                    FileAudioTrack.getExtractor(audioTrack).seekTo(FileAudioTrack.getSeekPosition(audioTrack), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }

                byte[] tmpByte = null;

                byte[] leftBytes = null;
                byte[] rightBytes = null;
                byte[] leftRes = null;
                byte[] rightRes = null;
                byte[] res = null;

                int usedAudioBufferLen = 0;
                byte[] aacByte = null;
                byte[] readBytesFromStream = null;

                ByteBuffer directIn = null;
                ByteBuffer directOut = null;

                // 4096 bytes is 1024 sample frames of 16-bit stereo, the layout res always has
                // after the channel handling below.
                final int FRAME_SIZE = 4096;
                // A null cancel flag counts as not cancelled. The stop flag is read without a null
                // check, so it must always be set.
                while (!inputEnded && (ComposeContext.getCancelFlag(composeContext) == null || !ComposeContext.getCancelFlag(composeContext).get()) &&
                        !ComposeContext.getStopFlag(composeContext).get()) {
                    // The timeout is in microseconds, so this waits at most 100 ms for an input
                    // buffer.
                    int inIndex = FileAudioTrack.getCodec(audioTrack).dequeueInputBuffer(100000);


                    if (inIndex < 0) {
                        FileAudioTrack.getCodec(audioTrack).flush();
                        continue;
                    }
                    ByteBuffer buffer = FileAudioTrack.getCodec(audioTrack).getInputBuffer(inIndex);
                    int size = FileAudioTrack.getExtractor(audioTrack).readSampleData(buffer, 0);
                    // A negative size means the extractor has no more samples. An empty buffer
                    // carrying the end-of-stream flag is queued in its place.
                    if (size < 0) {
                        // End of stream -- send empty frame with EOS flag set.
                        FileAudioTrack.getCodec(audioTrack).queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEnded = true;
                    }
                    if (!inputEnded) {
                        long sampleTime = FileAudioTrack.getExtractor(audioTrack).getSampleTime();

                        //音频大于指定时间
                        if (sampleTime > FileAudioTrack.getEndTime(audioTrack)) {
                            FileAudioTrack.getCodec(audioTrack).queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputEnded = true;
                        } else {
                            FileAudioTrack.getCodec(audioTrack).queueInputBuffer(inIndex, 0, size, sampleTime, FileAudioTrack.getExtractor(audioTrack).getSampleFlags());
                        }
                    }
                    if (inputEnded) {
                        FileAudioTrack.getCodec(audioTrack).flush();
                    }

                    // A zero timeout makes this poll without blocking. Output not ready yet is
                    // picked up on a later pass of the outer loop.
                    int outIndex = FileAudioTrack.getCodec(audioTrack).dequeueOutputBuffer(info, 0);
                    switch (outIndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                        }
                        break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER: {
                        }
                        break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {

                        }
                        break;
                        default: {
                            //获取解码后的pcm数据
                            while (outIndex >= 0) {
                                // Empty output buffers must still be released, or the codec runs
                                // out of output slots. They are skipped without producing audio.
                                if (info.size <= 0) {
                                    FileAudioTrack.getCodec(audioTrack).releaseOutputBuffer(outIndex, false);
                                    outIndex = FileAudioTrack.getCodec(audioTrack).dequeueOutputBuffer(info, 0);
                                    continue;
                                }
                                ByteBuffer outputBuffer = FileAudioTrack.getCodec(audioTrack).getOutputBuffer(outIndex);
                                // position and limit are set to the valid region so get() copies
                                // exactly info.size bytes.
                                outputBuffer.position(info.offset);
                                outputBuffer.limit(info.offset + info.size);
                                // The array is reused while the decoded size stays the same. A
                                // size change reallocates it, so tmpByte.length always equals the
                                // data length.
                                if (tmpByte == null || tmpByte.length != info.size) {
                                    tmpByte = new byte[info.size];
                                }
                                outputBuffer.get(tmpByte);
                                outputBuffer.position(info.offset);
                                // The value 3 is AudioFormat.ENCODING_PCM_8BIT. Converting to
                                // 16-bit doubles the byte count, so everything below sees 16-bit
                                // samples.
                                if (audioTrack.pcmEncoding == 3) {
                                    tmpByte = AudioUtil.bytes8ToBytes16(tmpByte, null);
                                }
                                // Resampling happens only when the track rate differs from the
                                // context rate. The resampler is created once per track, on the
                                // first decoded buffer, and reused.
                                if (audioTrack.sampleRate != ComposeContext.getSampleRate(composeContext)) {
                                    if (audioTrack.resampler == null) {
                                        audioTrack.resampler = new AudioResampler();
                                        audioTrack.resampler.create(audioTrack.sampleRate, ComposeContext.getSampleRate(composeContext), 4096);
                                    }
                                    if (audioTrack.channelCount == 1) {
                                        // directIn holds at least 4096 bytes and is reallocated
                                        // only for a buffer larger than that. directOut stays at
                                        // least twice directIn's capacity, for example 8192 bytes
                                        // for a 4096-byte input, leaving room for upsampled
                                        // output.
                                        if (directIn == null) {
                                            if (tmpByte.length <= 4096) {
                                                directIn = ByteBuffer.allocateDirect(4096);
                                            } else {
                                                directIn = ByteBuffer.allocateDirect(tmpByte.length);
                                            }
                                            directIn = directIn.order(ByteOrder.nativeOrder());
                                        } else {
                                            if (tmpByte.length > 4096) {
                                                directIn = ByteBuffer.allocateDirect(tmpByte.length);
                                                directIn = directIn.order(ByteOrder.nativeOrder());
                                            }
                                        }
                                        if (directOut == null || directOut.capacity() < directIn.capacity() * 2) {
                                            directOut = ByteBuffer.allocateDirect(directIn.capacity() * 2).order(ByteOrder.nativeOrder());
                                        }
                                        directIn.clear();
                                        directOut.clear();
                                        directIn.put(tmpByte);
                                        // Only the first tmpByte.length bytes of directIn are
                                        // passed, so leftover capacity does not count as input.
                                        int len = audioTrack.resampler.resampleEx(directIn, directOut, tmpByte.length);
                                        if (len > 0) {
                                            // Resampled mono is copied into both channels. For
                                            // example, 2000 resampled bytes become 4000 bytes of
                                            // stereo.
                                            if (leftRes == null || leftRes.length != len) {
                                                leftRes = new byte[len];
                                            }
                                            directOut.position(0);
                                            directOut.get(leftRes, 0, len);
                                            byte[] stereoBytes = new byte[leftRes.length * 2];
                                            res = stereoBytes;
                                            res = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(leftRes, leftRes, res);
                                        } else {
                                            // If the resampler returns no output, res is null for
                                            // this buffer.
                                            res = null;
                                        }
                                    } else if (audioTrack.channelCount == 2) {
                                        if (directIn == null) {
                                            if (tmpByte.length <= 4096) {
                                                directIn = ByteBuffer.allocateDirect(4096);
                                            } else {
                                                directIn = ByteBuffer.allocateDirect(tmpByte.length);
                                            }
                                            directIn = directIn.order(ByteOrder.nativeOrder());
                                        } else {
                                            if (tmpByte.length > 4096) {
                                                directIn = ByteBuffer.allocateDirect(tmpByte.length);
                                                directIn = directIn.order(ByteOrder.nativeOrder());
                                            }
                                        }
                                        if (directOut == null || directOut.capacity() < directIn.capacity() * 2) {
                                            directOut = ByteBuffer.allocateDirect(directIn.capacity() * 2).order(ByteOrder.nativeOrder());
                                        }

                                        // Each channel is split out to mono and resampled
                                        // separately through the same resampler. Each half is
                                        // tmpByte.length / 2 bytes.
                                        if (leftBytes == null || leftBytes.length != tmpByte.length / 2) {
                                            leftBytes = new byte[tmpByte.length / 2];
                                        }
                                        leftBytes = AudioUtil.getPCM16MonoBytesFromPCM16StereoBytes(tmpByte, true, leftBytes);
                                        directIn.clear();
                                        directOut.clear();
                                        directIn.put(leftBytes);
                                        int len = audioTrack.resampler.resampleEx(directIn, directOut, leftBytes.length);
                                        if (len > 0) {
                                            if (leftRes == null || leftRes.length != len) {
                                                leftRes = new byte[len];
                                            }
                                            directOut.position(0);
                                            directOut.get(leftRes, 0, len);
                                        }
                                        if (rightBytes == null || rightBytes.length != tmpByte.length / 2) {
                                            rightBytes = new byte[tmpByte.length / 2];
                                        }
                                        rightBytes = AudioUtil.getPCM16MonoBytesFromPCM16StereoBytes(tmpByte, false, rightBytes);
                                        directIn.clear();
                                        directOut.clear();
                                        directIn.put(rightBytes);
                                        int len2 = audioTrack.resampler.resampleEx(directIn, directOut, rightBytes.length);
                                        if (len2 > 0) {
                                            // 右声道按左声道的长度读取
                                            if (len2 != len) {
                                                // The right channel is cut or padded to the left
                                                // channel's length, so the merge gets equal halves.
                                                // The stereo result is always twice leftRes.length.
                                                len2 = len;
                                            }
                                            if (rightRes == null || rightRes.length != len2) {
                                                rightRes = new byte[len2];
                                            }
                                            directOut.position(0);
                                            directOut.get(rightRes, 0, len2);
                                        }
                                        byte[] stereoBytes = new byte[leftRes.length * 2];
                                        res = stereoBytes;
                                        res = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(leftRes, rightRes, res);
                                    } else {
                                        // A channel count other than 1 or 2 gives a null res when
                                        // resampling is needed.
                                        res = null;
                                    }
                                } else {
                                    if (audioTrack.channelCount == 1) {
                                        //单声道复制为立体声
                                        byte[] stereoBytes = new byte[tmpByte.length * 2];
                                        res = stereoBytes;
                                        res = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(tmpByte, tmpByte, res);
                                    } else {
                                        // Stereo at the target rate is used as decoded, with no
                                        // copy.
                                        res = tmpByte;
                                    }
                                }
                                byte[] temp3;
                                int copyOffset;
                                // The transformer is used only when pitch, speed or volume differs
                                // from 1.0. Otherwise res goes straight into framing.
                                if (audioTrack.pitch != 1.0f || audioTrack.speed != 1.0f || audioTrack.volume != 1.0f) {
                                    // 变换器创建在线程自身的音轨上
                                    if (this.audioTrack.transformer == null) {
                                        this.audioTrack.transformer = new AudioTransformer(ComposeContext.getSampleRate(composeContext), audioTrack.channelCount);
                                    }
                                    audioTrack.transformer.setPitch(audioTrack.pitch);
                                    audioTrack.transformer.setSpeed(audioTrack.speed);
                                    audioTrack.transformer.setVolume(audioTrack.volume);
                                    audioTrack.transformer.writeBytesToStream(res, res.length);
                                    // Reads up to 64 KiB at a time until the transformer returns
                                    // nothing. One write can therefore yield several reads and
                                    // several frames.
                                    while (true) {
                                        if (readBytesFromStream == null) {
                                            readBytesFromStream = new byte[65536];
                                        }
                                        int leng = audioTrack.transformer.readBytesFromStream(readBytesFromStream, readBytesFromStream.length);
                                        if (leng > 0) {
                                            //本次读出来的数据
                                            byte[] temp = new byte[leng];
                                            System.arraycopy(readBytesFromStream, 0, temp, 0, leng);

                                            //如果已使用 + 加上读出来 >=一生个音频帧的长度，就生成一个音频帧
                                            int bytereap = FRAME_SIZE - usedAudioBufferLen;
                                            if (leng >= bytereap) {
                                                //先填满一个完成音频数据的帧
                                                if (aacByte == null) {
                                                    aacByte = new byte[FRAME_SIZE];
                                                }
                                                System.arraycopy(temp, 0, aacByte, usedAudioBufferLen, bytereap);
                                                int usedLen = bytereap;
                                                int offset = 0 + usedLen;
                                                int left = leng - usedLen;
                                                // A cancel or stop leaves only this drain loop. The
                                                // outer loop then checks the flags and exits.
                                                if (ComposeContext.getCancelFlag(composeContext) != null && ComposeContext.getCancelFlag(composeContext).get() || ComposeContext.getStopFlag(composeContext).get()) {
                                                    break;
                                                }
                                                AudioFrameData frameData2 = new AudioFrameData();
                                                // The queued frame keeps this exact array. Every
                                                // path below replaces aacByte with a new array or
                                                // null before writing again, so frames already
                                                // queued are never overwritten.
                                                frameData2.audioBytes = aacByte;

                                                audioTrack.frameQueue.put(frameData2);

                                                // Each full FRAME_SIZE chunk still left in the read
                                                // data becomes its own frame, copied into a new
                                                // array.
                                                if (left >= FRAME_SIZE) {
                                                    while (left >= FRAME_SIZE) {
                                                        byte[] needByte = new byte[FRAME_SIZE];
                                                        System.arraycopy(temp, offset, needByte, 0, FRAME_SIZE);
                                                        offset += FRAME_SIZE;
                                                        left -= FRAME_SIZE;
                                                        if (ComposeContext.getCancelFlag(composeContext) != null && ComposeContext.getCancelFlag(composeContext).get() || ComposeContext.getStopFlag(composeContext).get()) {
                                                            break;
                                                        }
                                                        AudioFrameData frameData3 = new AudioFrameData();
                                                        frameData3.audioBytes = needByte;
                                                        audioTrack.frameQueue.put(frameData3);
                                                    }
                                                    temp3 = temp;
                                                    copyOffset = offset;
                                                } else if (left > 0) {
                                                    temp3 = temp;
                                                    copyOffset = offset;
                                                } else {
                                                    temp3 = null;
                                                    copyOffset = 0;
                                                }
                                                // The remainder after the last full frame becomes
                                                // the start of the next frame. If nothing remains,
                                                // aacByte is dropped and the count resets to 0.
                                                if (temp3 != null && (copyOffset < temp3.length)) {
                                                    int len3 = temp3.length - copyOffset;
                                                    aacByte = new byte[FRAME_SIZE];
                                                    System.arraycopy(temp3, copyOffset, aacByte, 0, len3);
                                                    usedAudioBufferLen = len3;
                                                } else {
                                                    aacByte = null;
                                                    usedAudioBufferLen = 0;
                                                }

                                            } else {
                                                //将该数据填进aacByte
                                                if (aacByte == null) {
                                                    aacByte = new byte[FRAME_SIZE];
                                                }
                                                System.arraycopy(temp, 0, aacByte, usedAudioBufferLen, leng);
                                                usedAudioBufferLen += leng;
                                            }
                                        }
                                        if (leng <= 0) {
                                            break;
                                        }
                                    }
                                    // The codec output buffer is released only after its bytes
                                    // have been copied out and framed.
                                    FileAudioTrack.getCodec(audioTrack).releaseOutputBuffer(outIndex, false);
                                } else {
                                    // This uses the same framing as the transformer path, applied
                                    // directly to res.
                                    int bytereap = FRAME_SIZE - usedAudioBufferLen;
                                    int leng = res.length;
                                    byte[] temp = res;
                                    //如果已使用 + 加上读出来 >=一生个音频帧的长度，就生成一个音频帧
                                    if (leng >= bytereap) {
                                        //先填满一个完成音频数据的帧
                                        if (aacByte == null) {
                                            aacByte = new byte[FRAME_SIZE];
                                        }
                                        System.arraycopy(temp, 0, aacByte, usedAudioBufferLen, bytereap);
                                        int usedLen = bytereap;
                                        int offset = 0 + usedLen;
                                        int left = leng - usedLen;
                                        if (ComposeContext.getCancelFlag(composeContext) != null && ComposeContext.getCancelFlag(composeContext).get() || ComposeContext.getStopFlag(composeContext).get()) {
                                            // This break leaves the output-drain loop without
                                            // releasing outIndex.
                                            break;
                                        }
                                        AudioFrameData frameData2 = new AudioFrameData();
                                        frameData2.audioBytes = aacByte;
                                        audioTrack.frameQueue.put(frameData2);
                                        if (left >= FRAME_SIZE) {
                                            while (left >= FRAME_SIZE) {
                                                byte[] needByte = new byte[FRAME_SIZE];
                                                System.arraycopy(temp, offset, needByte, 0, FRAME_SIZE);
                                                offset += FRAME_SIZE;
                                                left -= FRAME_SIZE;
                                                if (ComposeContext.getCancelFlag(composeContext) != null && ComposeContext.getCancelFlag(composeContext).get() || ComposeContext.getStopFlag(composeContext).get()) {
                                                    break;
                                                }
                                                AudioFrameData frameData3 = new AudioFrameData();
                                                frameData3.audioBytes = needByte;
                                                audioTrack.frameQueue.put(frameData3);
                                            }
                                            temp3 = temp;
                                            copyOffset = offset;
                                        } else if (left > 0) {
                                            temp3 = temp;
                                            copyOffset = offset;
                                        } else {
                                            temp3 = null;
                                            copyOffset = 0;
                                        }
                                        if (temp3 != null && (copyOffset < temp3.length)) {
                                            int len3 = temp3.length - copyOffset;
                                            aacByte = new byte[FRAME_SIZE];
                                            System.arraycopy(temp3, copyOffset, aacByte, 0, len3);
                                            usedAudioBufferLen = len3;
                                        } else {
                                            aacByte = null;
                                            usedAudioBufferLen = 0;
                                        }

                                    } else {
                                        //将该数据填进aacByte
                                        if (aacByte == null) {
                                            aacByte = new byte[FRAME_SIZE];
                                        }
                                        System.arraycopy(temp, 0, aacByte, usedAudioBufferLen, leng);
                                        usedAudioBufferLen += leng;
                                    }
                                    FileAudioTrack.getCodec(audioTrack).releaseOutputBuffer(outIndex, false);
                                }
                                // Drain every output buffer already available before feeding more
                                // input.
                                outIndex = FileAudioTrack.getCodec(audioTrack).dequeueOutputBuffer(info, 0);
                            }
                        }
                        break;
                    }
                    // The extractor advances only while input continues. After end of stream it is
                    // never moved again.
                    if (!inputEnded) {
                        FileAudioTrack.getExtractor(audioTrack).advance();
                    } else {
                        // Runs only after input has ended and no cancel or stop is set. It flushes
                        // the transformer's remaining samples and emits them, with the last
                        // partial frame included.
                        if (audioTrack.transformer != null && (ComposeContext.getCancelFlag(composeContext) == null || !ComposeContext.getCancelFlag(composeContext).get()) && !ComposeContext.getStopFlag(composeContext).get()) {
                            audioTrack.transformer.flushStream();
                            if (readBytesFromStream == null) {
                                readBytesFromStream = new byte[65536];
                            }
                            int leng = audioTrack.transformer.readBytesFromStream(readBytesFromStream, readBytesFromStream.length);
                            if (leng > 0) {
                                byte[] temp = new byte[leng];
                                System.arraycopy(readBytesFromStream, 0, temp, 0, leng);
                                byte[] temp3;
                                int copyOffset;

                                //如果已使用 + 加上读出来 >=一生个音频帧的长度，就生成一个音频帧
                                int bytereap = FRAME_SIZE - usedAudioBufferLen;
                                if (leng >= bytereap) {
                                    //先填满一个完成音频数据的帧
                                    if (aacByte == null) {
                                        aacByte = new byte[FRAME_SIZE];
                                    }
                                    System.arraycopy(temp, 0, aacByte, usedAudioBufferLen, bytereap);
                                    int usedLen = bytereap;
                                    int offset = 0 + usedLen;
                                    int left = leng - usedLen;
                                    if (ComposeContext.getCancelFlag(composeContext) != null && ComposeContext.getCancelFlag(composeContext).get() || ComposeContext.getStopFlag(composeContext).get()) {
                                        break;
                                    }
                                    AudioFrameData frameData2 = new AudioFrameData();
                                    frameData2.audioBytes = aacByte;

                                    audioTrack.frameQueue.put(frameData2);

                                    if (left >= FRAME_SIZE) {
                                        while (left >= FRAME_SIZE) {
                                            byte[] needByte = new byte[FRAME_SIZE];
                                            System.arraycopy(temp, offset, needByte, 0, FRAME_SIZE);
                                            offset += FRAME_SIZE;
                                            left -= FRAME_SIZE;
                                            if (ComposeContext.getCancelFlag(composeContext) != null && ComposeContext.getCancelFlag(composeContext).get() || ComposeContext.getStopFlag(composeContext).get()) {
                                                break;
                                            }
                                            AudioFrameData frameData3 = new AudioFrameData();
                                            frameData3.audioBytes = needByte;
                                            audioTrack.frameQueue.put(frameData3);
                                        }
                                        temp3 = temp;
                                        copyOffset = offset;
                                    } else if (left > 0) {
                                        temp3 = temp;
                                        copyOffset = offset;
                                    } else {
                                        temp3 = null;
                                        copyOffset = 0;
                                    }
                                    if (temp3 != null && (copyOffset < temp3.length)) {
                                        //重新定位音频长度
                                        int len3 = temp3.length - copyOffset;
                                        aacByte = new byte[FRAME_SIZE];
                                        System.arraycopy(temp3, copyOffset, aacByte, 0, len3);
                                        usedAudioBufferLen = len3;
                                        if (ComposeContext.getCancelFlag(composeContext) != null && ComposeContext.getCancelFlag(composeContext).get() || ComposeContext.getStopFlag(composeContext).get()) {
                                            break;
                                        }
                                        // 输出最后不完整的一帧
                                        AudioFrameData lastFrame = new AudioFrameData();
                                        lastFrame.audioBytes = aacByte;
                                        audioTrack.frameQueue.put(lastFrame);
                                    } else {
                                        aacByte = null;
                                        usedAudioBufferLen = 0;
                                    }

                                } else {
                                    //将该数据填进aacByte
                                    if (aacByte == null) {
                                        aacByte = new byte[FRAME_SIZE];
                                    }
                                    System.arraycopy(temp, 0, aacByte, usedAudioBufferLen, leng);
                                    usedAudioBufferLen += leng;
                                    if (ComposeContext.getCancelFlag(composeContext) != null && ComposeContext.getCancelFlag(composeContext).get() || ComposeContext.getStopFlag(composeContext).get()) {
                                        break;
                                    }
                                    // 输出最后不完整的一帧
                                    AudioFrameData lastFrame = new AudioFrameData();
                                    lastFrame.audioBytes = aacByte;
                                    audioTrack.frameQueue.put(lastFrame);
                                }


                            }
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception ends decoding and marks the track failed. finished is still set in
                // the finally block.
                audioTrack.failed.getAndSet(true);
            } finally {
                audioTrack.finished.getAndSet(true);
                // An empty AudioFrameData, with null audioBytes and null bufferInfo, is queued
                // when nothing is pending. After this method the queue is never empty, even on
                // failure or cancel.
                if (audioTrack.frameQueue.isEmpty()) {
                    try {
                        audioTrack.frameQueue.put(new AudioFrameData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
            // offerThread is cleared, then waiters on finishLatch are released. The latch field is
            // nulled after countDown, so waiters must keep their own reference to it.
            audioTrack.offerThread = null;
            audioTrack.finishLatch.countDown();
            audioTrack.finishLatch = null;
            // As with onStart, a pair reports onStop once, from whichever member finishes second.
            if (ComposeContext.getListener(composeContext) != null && (FileAudioTrack.getPairedTrack(audioTrack) == null || FileAudioTrack.getPairedTrack(audioTrack).finished.get())) {
                try {
                    ComposeContext.getListener(composeContext).onStop(audioTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }
}
