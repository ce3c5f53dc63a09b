package com.vellatro.mediaeditbase;

import android.media.MediaCodec;

import com.vellatro.mediaeditbase.jni.AudioResampler;
import com.vellatro.mediaeditbase.util.AudioUtil;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

/**
 * Owns the audio offer loop that turns a track's listener input into fixed-size frames on the
 * track's frame queue.
 */
public class MediaComposer {

    /**
     * Worker that feeds one external audio track into the composer. Both fields must be set before
     * the thread runs.
     */
    public class AudioFrameOfferThread extends Thread {

        public ComposeContext composeContext;
        public AudioBaseTrack audioBaseTrack;

        /*
         * Pulls audio from the track's listener, resamples it to the compose sample rate as stereo,
         * applies pitch, speed and volume when needed, and queues it in frames of 4096 bytes.
         */
        public final void offerAudioFrames(ExternalInputAudioTrack audioInputTrack) {
            try {
                try {
                    // A new latch is made per run. It is counted down only after the finally
                    // block, so a waiter released by it sees finished already set.
                    audioInputTrack.startLatch = new CountDownLatch(1);
                    if (ComposeContext.getStateListener(composeContext) != null) {
                        try {
                            ComposeContext.getStateListener(composeContext).onStart(audioInputTrack.trackId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Set after the state listener has been told, and before the track listener's
                    // onStart.
                    audioInputTrack.started.getAndSet(true);
                    try {
                        ExternalInputAudioTrack.getAudioListener(audioInputTrack).onStart(audioInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    byte[] audioOutBuffer = null;
                    byte[] leftChannelBuffer = null;
                    byte[] rightChannelBuffer = null;
                    byte[] resampledLeftBuffer = null;
                    ByteBuffer resampleInputBuffer = null;
                    ByteBuffer resampleOutputBuffer = null;
                    byte[] resampledRightBuffer = null;
                    byte[] frameOfferBuffer = null;
                    int offerBufferDataLen = 0;
                    boolean isEnd = false;
                    // The loop stops at end of input or when pause or cancel is raised. A null
                    // pause flag means the compose cannot be paused.
                    while (!isEnd
                            && (ComposeContext.getPauseFlag(composeContext) == null
                                    || !ComposeContext.getPauseFlag(composeContext).get())
                            && !ComposeContext.getCancelFlag(composeContext).get()) {
                        byte[] audioBytes;
                        try {
                            // A null frame, a null audioBytes, or an exception from the listener
                            // all count as end of input. The end-of-input branch then drains
                            // whatever is left.
                            AudioFrame frame = ExternalInputAudioTrack.getAudioListener(audioInputTrack)
                                    .onAudioInput(audioInputTrack.trackId);
                            if (frame != null) {
                                audioBytes = frame.audioBytes;
                            } else {
                                audioBytes = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            audioBytes = null;
                        }
                        if (audioBytes == null) {
                            isEnd = true;
                        }
                        if (!isEnd) {
                            // Format 3 is handled as 8-bit PCM and widened to 16-bit. Everything
                            // after this step works on 16-bit samples.
                            if (audioInputTrack.audioFormat == 3) {
                                audioBytes = AudioUtil.bytes8ToBytes16(audioBytes, null);
                            }
                            if (audioInputTrack.sampleRate != ComposeContext.getSampleRate(composeContext)) {
                                // The resampler is made once per track and kept on it. Later calls
                                // reuse it with the rate pair fixed at creation.
                                if (audioInputTrack.audioResampler == null) {
                                    AudioResampler audioResampler = audioInputTrack.audioResampler = new AudioResampler();
                                    audioResampler.create(audioInputTrack.sampleRate,
                                            ComposeContext.getSampleRate(composeContext), 4096);
                                }
                                // Only mono and stereo are resampled. Any other channel count sets
                                // audioBytes to null on this path.
                                if (audioInputTrack.channelCount != 1) {
                                    if (audioInputTrack.channelCount == 2) {
                                        // The resampler reads and writes direct buffers in native
                                        // byte order. The input buffer holds at least 4096 bytes
                                        // and is reallocated when a chunk is larger. For example,
                                        // a 6000-byte chunk gets a 6000-byte buffer.
                                        if (resampleInputBuffer == null) {
                                            ByteBuffer allocated;
                                            if (audioBytes.length <= 4096) {
                                                allocated = ByteBuffer.allocateDirect(4096);
                                            } else {
                                                allocated = ByteBuffer.allocateDirect(audioBytes.length);
                                            }
                                            resampleInputBuffer = allocated.order(ByteOrder.nativeOrder());
                                        } else if (audioBytes.length > 4096) {
                                            resampleInputBuffer = ByteBuffer.allocateDirect(audioBytes.length)
                                                    .order(ByteOrder.nativeOrder());
                                        }
                                        // The output buffer is kept at twice the input capacity so
                                        // upsampling has room. For example, a 4096-byte input
                                        // buffer is paired with an 8192-byte output buffer.
                                        if (resampleOutputBuffer == null
                                                || resampleOutputBuffer.capacity() < resampleInputBuffer.capacity() * 2) {
                                            resampleOutputBuffer = ByteBuffer.allocateDirect(resampleInputBuffer.capacity() * 2)
                                                    .order(ByteOrder.nativeOrder());
                                        }
                                        // Stereo is split into two 16-bit mono halves of length/2
                                        // bytes each. Each half is resampled on its own and then
                                        // interleaved again.
                                        if (leftChannelBuffer == null || leftChannelBuffer.length != audioBytes.length / 2) {
                                            leftChannelBuffer = new byte[audioBytes.length / 2];
                                        }
                                        byte[] leftChannelData = AudioUtil.getPCM16MonoBytesFromPCM16StereoBytes(audioBytes,
                                                true, leftChannelBuffer);
                                        ((Buffer) resampleInputBuffer).clear();
                                        ((Buffer) resampleOutputBuffer).clear();
                                        resampleInputBuffer.put(leftChannelData);
                                        int leftResampleLength = audioInputTrack.audioResampler.resampleEx(resampleInputBuffer,
                                                resampleOutputBuffer, leftChannelData.length);
                                        // A non-positive result leaves resampledLeftBuffer as it
                                        // was.
                                        if (leftResampleLength > 0) {
                                            if (resampledLeftBuffer == null || resampledLeftBuffer.length != leftResampleLength) {
                                                resampledLeftBuffer = new byte[leftResampleLength];
                                            }
                                            ((Buffer) resampleOutputBuffer).position(0);
                                            resampleOutputBuffer.get(resampledLeftBuffer, 0, leftResampleLength);
                                        }
                                        if (rightChannelBuffer == null || rightChannelBuffer.length != audioBytes.length / 2) {
                                            rightChannelBuffer = new byte[audioBytes.length / 2];
                                        }
                                        byte[] rightChannelData = AudioUtil.getPCM16MonoBytesFromPCM16StereoBytes(audioBytes,
                                                false, rightChannelBuffer);
                                        ((Buffer) resampleInputBuffer).clear();
                                        ((Buffer) resampleOutputBuffer).clear();
                                        resampleInputBuffer.put(rightChannelData);
                                        int rightResampleLength = audioInputTrack.audioResampler.resampleEx(resampleInputBuffer,
                                                resampleOutputBuffer, rightChannelData.length);
                                        if (rightResampleLength > 0) {
                                            // The right length is forced to the left one so the
                                            // merge below gets two halves of equal size.
                                            if (leftResampleLength != rightResampleLength) {
                                                rightResampleLength = leftResampleLength;
                                            }
                                            if (resampledRightBuffer == null || resampledRightBuffer.length != rightResampleLength) {
                                                resampledRightBuffer = new byte[rightResampleLength];
                                            }
                                            ((Buffer) resampleOutputBuffer).position(0);
                                            resampleOutputBuffer.get(resampledRightBuffer, 0, rightResampleLength);
                                        }
                                        // The merged stereo array is length 2 × left length. For
                                        // example, 2000 resampled bytes per side give 4000 bytes.
                                        byte[] resampledStereoAudioData = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(
                                                resampledLeftBuffer, resampledRightBuffer, new byte[resampledLeftBuffer.length * 2]);
                                        rightChannelBuffer = rightChannelData;
                                        audioBytes = resampledStereoAudioData;
                                        leftChannelBuffer = leftChannelData;
                                    } else {
                                        audioBytes = null;
                                    }
                                } else {
                                    // Mono input is resampled once and then duplicated into both
                                    // channels. The output is always stereo after this block.
                                    if (resampleInputBuffer == null) {
                                        ByteBuffer allocated;
                                        if (audioBytes.length <= 4096) {
                                            allocated = ByteBuffer.allocateDirect(4096);
                                        } else {
                                            allocated = ByteBuffer.allocateDirect(audioBytes.length);
                                        }
                                        resampleInputBuffer = allocated.order(ByteOrder.nativeOrder());
                                    } else if (audioBytes.length > 4096) {
                                        resampleInputBuffer = ByteBuffer.allocateDirect(audioBytes.length)
                                                .order(ByteOrder.nativeOrder());
                                    }
                                    if (resampleOutputBuffer == null
                                            || resampleOutputBuffer.capacity() < resampleInputBuffer.capacity() * 2) {
                                        resampleOutputBuffer = ByteBuffer.allocateDirect(resampleInputBuffer.capacity() * 2)
                                                .order(ByteOrder.nativeOrder());
                                    }
                                    ((Buffer) resampleInputBuffer).clear();
                                    ((Buffer) resampleOutputBuffer).clear();
                                    resampleInputBuffer.put(audioBytes);
                                    int resampleLength = audioInputTrack.audioResampler.resampleEx(resampleInputBuffer,
                                            resampleOutputBuffer, audioBytes.length);
                                    byte[] stereoAudioData;
                                    if (resampleLength > 0) {
                                        if (resampledLeftBuffer == null || resampledLeftBuffer.length != resampleLength) {
                                            resampledLeftBuffer = new byte[resampleLength];
                                        }
                                        ((Buffer) resampleOutputBuffer).position(0);
                                        resampleOutputBuffer.get(resampledLeftBuffer, 0, resampleLength);
                                        stereoAudioData = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(resampledLeftBuffer,
                                                resampledLeftBuffer, new byte[resampledLeftBuffer.length * 2]);
                                    } else {
                                        stereoAudioData = null;
                                    }
                                    leftChannelBuffer = audioBytes;
                                    audioBytes = stereoAudioData;
                                }
                            } else {
                                // Without resampling, mono is duplicated into stereo. Stereo
                                // passes through unchanged.
                                if (audioInputTrack.channelCount == 1) {
                                    byte[] stereoAudioData = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(audioBytes,
                                            audioBytes, new byte[audioBytes.length * 2]);
                                    leftChannelBuffer = audioBytes;
                                    audioBytes = stereoAudioData;
                                }
                            }
                            // The transformer is used only when pitch, speed or volume differ from
                            // 1.0. At exactly 1.0 the bytes go straight to framing.
                            if (audioInputTrack.pitch != 1.0F || audioInputTrack.speed != 1.0F
                                    || audioInputTrack.volume != 1.0F) {
                                if (audioBaseTrack.audioTransformer == null) {
                                    audioBaseTrack.audioTransformer = new AudioTransformer(
                                            ComposeContext.getSampleRate(composeContext), audioInputTrack.channelCount);
                                }
                                audioInputTrack.audioTransformer.setPitch(audioInputTrack.pitch);
                                audioInputTrack.audioTransformer.setSpeed(audioInputTrack.speed);
                                audioInputTrack.audioTransformer.setVolume(audioInputTrack.volume);
                                // One write can yield any number of output bytes, so reads repeat
                                // until the transformer returns nothing. Each read is at most
                                // 65536 bytes.
                                audioInputTrack.audioTransformer.writeBytesToStream(audioBytes, audioBytes.length);
                                int bytesRead;
                                do {
                                    if (audioOutBuffer == null) {
                                        audioOutBuffer = new byte[65536];
                                    }
                                    bytesRead = audioInputTrack.audioTransformer.readBytesFromStream(audioOutBuffer,
                                            audioOutBuffer.length);
                                    if (bytesRead > 0) {
                                        byte[] audioOutData = new byte[bytesRead];
                                        System.arraycopy(audioOutBuffer, 0, audioOutData, 0, bytesRead);
                                        // bufTail is the free space left in the current frame. For
                                        // example, with 1000 bytes carried and 10000 bytes read:
                                        // bufTail is 3096, which fills and queues frame one. Then
                                        // 6904 remain, so one full 4096-byte frame is queued, and
                                        // the last 2808 bytes become the new carry.
                                        int bufTail = 4096 - offerBufferDataLen;
                                        if (bytesRead >= bufTail) {
                                            if (frameOfferBuffer == null) {
                                                frameOfferBuffer = new byte[4096];
                                            }
                                            System.arraycopy(audioOutData, 0, frameOfferBuffer, offerBufferDataLen, bufTail);
                                            int leftLen = bytesRead - bufTail;
                                            // Pause and cancel are checked before every put, so no
                                            // frame is queued once either is raised. The break
                                            // leaves the read loop and the data already copied is
                                            // dropped.
                                            if (ComposeContext.getPauseFlag(composeContext) != null
                                                    && ComposeContext.getPauseFlag(composeContext).get()
                                                    || ComposeContext.getCancelFlag(composeContext).get()) {
                                                break;
                                            }
                                            AudioFrameData audioData = new AudioFrameData();
                                            AudioFrameData.setAudioBytes(audioData, frameOfferBuffer);
                                            audioInputTrack.frameQueue.put(audioData);
                                            int leftOffset;
                                            byte[] lastFrameBuffer;
                                            // Whole 4096-byte frames are cut straight out of the
                                            // remaining data. Any tail shorter than a frame is
                                            // carried over below.
                                            if (leftLen >= 4096) {
                                                leftOffset = bufTail;
                                                lastFrameBuffer = null;
                                                while (leftLen >= 4096) {
                                                    lastFrameBuffer = new byte[4096];
                                                    System.arraycopy(audioOutData, leftOffset, lastFrameBuffer, 0, 4096);
                                                    leftOffset += 4096;
                                                    leftLen -= 4096;
                                                    if (ComposeContext.getPauseFlag(composeContext) != null
                                                            && ComposeContext.getPauseFlag(composeContext).get()
                                                            || ComposeContext.getCancelFlag(composeContext).get()) {
                                                        break;
                                                    }
                                                    AudioFrameData audioData2 = new AudioFrameData();
                                                    AudioFrameData.setAudioBytes(audioData2, lastFrameBuffer);
                                                    audioInputTrack.frameQueue.put(audioData2);
                                                }
                                            } else {
                                                if (leftLen > 0) {
                                                    leftOffset = bufTail;
                                                } else {
                                                    // The output ended exactly on a frame boundary, so
                                                    // nothing is carried and the next write starts a
                                                    // fresh frame.
                                                    audioOutData = null;
                                                    leftOffset = 0;
                                                }
                                                lastFrameBuffer = null;
                                            }
                                            // The tail goes into a new zero-filled array.
                                            // offerBufferDataLen marks how much of it is valid.
                                            if (audioOutData != null && leftOffset < audioOutData.length) {
                                                int leftLen2 = audioOutData.length - leftOffset;
                                                byte[] nextFrameBuffer = new byte[4096];
                                                System.arraycopy(audioOutData, leftOffset, nextFrameBuffer, 0, leftLen2);
                                                offerBufferDataLen = leftLen2;
                                                frameOfferBuffer = nextFrameBuffer;
                                            } else {
                                                frameOfferBuffer = lastFrameBuffer;
                                                offerBufferDataLen = 0;
                                            }
                                        } else {
                                            // Output smaller than the free space is only appended.
                                            // The frame stays unqueued until it is full or the
                                            // input ends.
                                            if (frameOfferBuffer == null) {
                                                frameOfferBuffer = new byte[4096];
                                            }
                                            System.arraycopy(audioOutData, 0, frameOfferBuffer, offerBufferDataLen, bytesRead);
                                            offerBufferDataLen += bytesRead;
                                        }
                                    }
                                } while (bytesRead > 0);
                                // Transformed audio is fully framed above, so the plain framing
                                // below is skipped.
                                continue;
                            }
                            // Same framing as the transformer path, applied to the converted bytes
                            // directly. For example, with 0 bytes carried and a 9000-byte chunk:
                            // two 4096-byte frames are queued and 808 bytes are carried.
                            int bufTail2 = 4096 - offerBufferDataLen;
                            if (audioBytes.length >= bufTail2) {
                                if (frameOfferBuffer == null) {
                                    frameOfferBuffer = new byte[4096];
                                }
                                int audioLength = audioBytes.length;
                                System.arraycopy(audioBytes, 0, frameOfferBuffer, offerBufferDataLen, bufTail2);
                                int leftLen3 = audioLength - bufTail2;
                                if (ComposeContext.getPauseFlag(composeContext) != null
                                        && ComposeContext.getPauseFlag(composeContext).get()
                                        || ComposeContext.getCancelFlag(composeContext).get()) {
                                    break;
                                }
                                AudioFrameData audioData3 = new AudioFrameData();
                                AudioFrameData.setAudioBytes(audioData3, frameOfferBuffer);
                                audioInputTrack.frameQueue.put(audioData3);
                                int dataStartPos;
                                byte[] frameOfferBuffer3;
                                if (leftLen3 >= 4096) {
                                    dataStartPos = bufTail2;
                                    frameOfferBuffer3 = null;
                                    while (leftLen3 >= 4096) {
                                        frameOfferBuffer3 = new byte[4096];
                                        System.arraycopy(audioBytes, dataStartPos, frameOfferBuffer3, 0, 4096);
                                        dataStartPos += 4096;
                                        leftLen3 -= 4096;
                                        if (ComposeContext.getPauseFlag(composeContext) != null
                                                && ComposeContext.getPauseFlag(composeContext).get()
                                                || ComposeContext.getCancelFlag(composeContext).get()) {
                                            break;
                                        }
                                        AudioFrameData audioData4 = new AudioFrameData();
                                        AudioFrameData.setAudioBytes(audioData4, frameOfferBuffer3);
                                        audioInputTrack.frameQueue.put(audioData4);
                                    }
                                } else {
                                    if (leftLen3 > 0) {
                                        dataStartPos = bufTail2;
                                    } else {
                                        // The chunk filled the frame exactly, so the carry is
                                        // cleared.
                                        audioBytes = null;
                                        dataStartPos = 0;
                                    }
                                    frameOfferBuffer3 = null;
                                }
                                int leftLen4;
                                if (audioBytes != null && dataStartPos < audioBytes.length) {
                                    leftLen4 = audioBytes.length - dataStartPos;
                                    frameOfferBuffer3 = new byte[4096];
                                    System.arraycopy(audioBytes, dataStartPos, frameOfferBuffer3, 0, leftLen4);
                                } else {
                                    leftLen4 = 0;
                                }
                                frameOfferBuffer = frameOfferBuffer3;
                                offerBufferDataLen = leftLen4;
                            } else {
                                if (frameOfferBuffer == null) {
                                    frameOfferBuffer = new byte[4096];
                                }
                                System.arraycopy(audioBytes, 0, frameOfferBuffer, offerBufferDataLen, audioBytes.length);
                                offerBufferDataLen = audioBytes.length + offerBufferDataLen;
                            }
                        } else {
                            // End of input: drain what the transformer still holds
                            if (audioInputTrack.audioTransformer != null
                                    && (ComposeContext.getPauseFlag(composeContext) == null
                                            || !ComposeContext.getPauseFlag(composeContext).get())
                                    && !ComposeContext.getCancelFlag(composeContext).get()) {
                                // Flushing makes the transformer release audio it still buffers. A
                                // single read of up to 65536 bytes is framed the same way as
                                // above.
                                audioInputTrack.audioTransformer.flushStream();
                                if (audioOutBuffer == null) {
                                    audioOutBuffer = new byte[65536];
                                }
                                int bytesRead = audioInputTrack.audioTransformer.readBytesFromStream(audioOutBuffer,
                                        audioOutBuffer.length);
                                if (bytesRead > 0) {
                                    byte[] audioOutData = new byte[bytesRead];
                                    System.arraycopy(audioOutBuffer, 0, audioOutData, 0, bytesRead);
                                    int bufTail = 4096 - offerBufferDataLen;
                                    if (bytesRead >= bufTail) {
                                        if (frameOfferBuffer == null) {
                                            frameOfferBuffer = new byte[4096];
                                        }
                                        System.arraycopy(audioOutData, 0, frameOfferBuffer, offerBufferDataLen, bufTail);
                                        int leftLen = bytesRead - bufTail;
                                        if (ComposeContext.getPauseFlag(composeContext) != null
                                                && ComposeContext.getPauseFlag(composeContext).get()
                                                || ComposeContext.getCancelFlag(composeContext).get()) {
                                            break;
                                        }
                                        AudioFrameData audioData = new AudioFrameData();
                                        AudioFrameData.setAudioBytes(audioData, frameOfferBuffer);
                                        audioInputTrack.frameQueue.put(audioData);
                                        int leftOffset;
                                        byte[] lastFrameBuffer;
                                        if (leftLen >= 4096) {
                                            leftOffset = bufTail;
                                            lastFrameBuffer = null;
                                            while (leftLen >= 4096) {
                                                lastFrameBuffer = new byte[4096];
                                                System.arraycopy(audioOutData, leftOffset, lastFrameBuffer, 0, 4096);
                                                leftOffset += 4096;
                                                leftLen -= 4096;
                                                if (ComposeContext.getPauseFlag(composeContext) != null
                                                        && ComposeContext.getPauseFlag(composeContext).get()
                                                        || ComposeContext.getCancelFlag(composeContext).get()) {
                                                    break;
                                                }
                                                AudioFrameData audioData2 = new AudioFrameData();
                                                AudioFrameData.setAudioBytes(audioData2, lastFrameBuffer);
                                                audioInputTrack.frameQueue.put(audioData2);
                                            }
                                        } else {
                                            if (leftLen > 0) {
                                                leftOffset = bufTail;
                                            } else {
                                                audioOutData = null;
                                                leftOffset = 0;
                                            }
                                            lastFrameBuffer = null;
                                        }
                                        if (audioOutData == null || leftOffset >= audioOutData.length) {
                                            frameOfferBuffer = lastFrameBuffer;
                                            offerBufferDataLen = 0;
                                        } else {
                                            int leftLen2 = audioOutData.length - leftOffset;
                                            byte[] nextFrameBuffer = new byte[4096];
                                            System.arraycopy(audioOutData, leftOffset, nextFrameBuffer, 0, leftLen2);
                                            // In this drain path the tail frame is queued at once.
                                            // It is also kept as the carry.
                                            if (ComposeContext.getPauseFlag(composeContext) != null
                                                    && ComposeContext.getPauseFlag(composeContext).get()
                                                    || ComposeContext.getCancelFlag(composeContext).get()) {
                                                break;
                                            }
                                            AudioFrameData audioData3 = new AudioFrameData();
                                            AudioFrameData.setAudioBytes(audioData3, nextFrameBuffer);
                                            offerBufferDataLen = leftLen2;
                                            frameOfferBuffer = nextFrameBuffer;
                                            audioInputTrack.frameQueue.put(audioData3);
                                        }
                                    } else {
                                        if (frameOfferBuffer == null) {
                                            frameOfferBuffer = new byte[4096];
                                        }
                                        System.arraycopy(audioOutData, 0, frameOfferBuffer, offerBufferDataLen, bytesRead);
                                        offerBufferDataLen += bytesRead;
                                        // A partial drained frame is queued immediately. Its bytes
                                        // past offerBufferDataLen are zero.
                                        if (ComposeContext.getPauseFlag(composeContext) != null
                                                && ComposeContext.getPauseFlag(composeContext).get()
                                                || ComposeContext.getCancelFlag(composeContext).get()) {
                                            break;
                                        }
                                        AudioFrameData audioData = new AudioFrameData();
                                        AudioFrameData.setAudioBytes(audioData, frameOfferBuffer);
                                        audioInputTrack.frameQueue.put(audioData);
                                    }
                                }
                            }
                        }
                        // At end of input, a partial carry is queued as a full 4096-byte array.
                        // The bytes after the valid data stay zero because the array was freshly
                        // allocated.
                        if (isEnd && offerBufferDataLen > 0) {
                            if (ComposeContext.getPauseFlag(composeContext) != null
                                    && ComposeContext.getPauseFlag(composeContext).get()
                                    || ComposeContext.getCancelFlag(composeContext).get()) {
                                break;
                            }
                            AudioFrameData audioData5 = new AudioFrameData();
                            AudioFrameData.setAudioBytes(audioData5, frameOfferBuffer);
                            audioInputTrack.frameQueue.put(audioData5);
                        }
                    }
                } catch (Exception e) {
                    // A failure while running marks the track paused. The finally block still
                    // marks it finished and stops it.
                    e.printStackTrace();
                    audioInputTrack.paused.getAndSet(true);
                } finally {
                    // finished is set before the queue check, so a consumer that wakes sees the
                    // track as done.
                    audioInputTrack.finished.getAndSet(true);
                    // When nothing is queued, an entry with null audioBytes is put so a consumer
                    // waiting on the queue still receives an item.
                    if (audioInputTrack.frameQueue.isEmpty()) {
                        try {
                            audioInputTrack.frameQueue.put(new AudioFrameData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // onStop is sent to the track listener even after a failure or cancel. Its
                        // own exceptions are only printed.
                        ExternalInputAudioTrack.getAudioListener(audioInputTrack).onStop(audioInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs after the finally block. The offer thread reference is cleared before the
                // latch releases waiters.
                audioInputTrack.offerThread = null;
                audioInputTrack.startLatch.countDown();
                audioInputTrack.startLatch = null;
                if (ComposeContext.getStateListener(composeContext) != null) {
                    try {
                        ComposeContext.getStateListener(composeContext).onStop(audioInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable thrown) {
                // Checked exceptions, such as an interrupt from a blocking put, leave the method
                // unchecked.
                throw rethrowUnchecked(thrown);
            }
        }
    }

    /**
     * One chunk handed in by the input listener. Only audioBytes is read here.
     */
    public static class AudioFrame {

        public byte[] audioBytes;
        public int length;
        public long presentationTimeUS;
    }

    /**
     * Track whose audio comes from an OnAudioInputTrackListener instead of a decoder.
     */
    public class ExternalInputAudioTrack extends AudioBaseTrack {
        public OnAudioInputTrackListener audioListener;

        public ExternalInputAudioTrack() {
            super();
        }

        public static OnAudioInputTrackListener getAudioListener(ExternalInputAudioTrack track) {
            return track.audioListener;
        }
    }

    /**
     * Queue entry holding one 4096-byte frame. An entry with null audioBytes is put only when the
     * track ends with an empty queue.
     */
    public class AudioFrameData {
        public byte[] audioBytes;
        public MediaCodec.BufferInfo bufferInfo;

        private AudioFrameData() {
        }

        /**
         * Returns the same array it stores, without copying it.
         */
        public static byte[] setAudioBytes(AudioFrameData data, byte[] audioBytes) {
            data.audioBytes = audioBytes;
            return audioBytes;
        }
    }

}
