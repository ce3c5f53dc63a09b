package com.vellatro.mediaeditbase;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.vellatro.mediaeditbase.jni.AudioResampler;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaComposer {

    public enum EVideoScaleType {
        EFitCenter,//Fit center
        EFillCrop   //Fill crop & center crop
    }

    public class BaseTrack {
        public int trackId;
        public long startTimeUs = -1;
        public long endTimeUs = -1;
        public float speed = 1.0f;
        public AtomicBoolean started = new AtomicBoolean(false);
        public AtomicBoolean paused = new AtomicBoolean(false);
        public AtomicBoolean finished = new AtomicBoolean(false);
        public CountDownLatch startLatch;

        private BaseTrack() {}
    }

    public class VideoBaseTrack extends BaseTrack {
        public int width;
        public int height;
        public int layerId;
        public int layerIndex;
        public int frameRate;
        public EVideoScaleType scaleType;
        public AtomicBoolean endOfInput = new AtomicBoolean(false);
        public VideoFrameOfferThread offerThread;
        public Object frameLock = new Object();
        public AtomicBoolean finished2 = new AtomicBoolean(false);
        public Object finishLock = new Object();
        public float brighter;
        public float contrast;
        public float saturation;
        public float posX;
        public float posY;
        public float scaleX;
        public float scaleY;
        public float rotation;
        public RenderFilter filter;//Filter processing

        private VideoBaseTrack() {}
    }

    public class AudioBaseTrack extends BaseTrack {
        public float leftVolume = 1.0f;
        public float rightVolume = 1.0f;
        public int channelCount;
        public int sampleRate;
        public int bitDepth;
        //Audio resampling processing
        public AudioResampler resampler;
        public AudioTransformer transformer;
        public AudioFrameOfferThread offerThread;
        public LinkedBlockingDeque<AudioFrameData> frameQueue = new LinkedBlockingDeque<>(1);

        private AudioBaseTrack() {}
    }

    public class FileVideoTrack extends VideoBaseTrack {
        public long durationUs;
        public String filePath;
        public FileAudioTrack audioTrack;
        public MediaCodec codec;
        public MediaFormat format;
        public MediaExtractor extractor;
        public long startTimeUs2 = -1;
        public long endTimeUs2 = -1;
        public int trackIndex = -1;

        public FileVideoTrack() {}
    }

    /**
     * Trims a file track to [startTime, endTime] in microseconds; endTime below zero means "to the
     * end of the file". Audio and video tracks sharing trackId are both updated, and the result is
     * true if either accepted the range.
     */
    public final boolean setTrackTimeRange(Object context, int trackId, long startTime, long endTime) {
        if (null == context || !(context instanceof ComposeContext)) {
            return false;
        }

        if (startTime < 0) {
            startTime = 0;
        }

        // A window shorter than 0.5 s (500000 us) is refused up front; a negative endTime skips
        // this check until the track duration is known.
        if (endTime >= 0 && endTime - startTime < 500000L) {
            return false;
        }

        boolean result = false;
        ComposeContext composeContext = (ComposeContext)context;

        // A released context accepts no further edits; the other setters here do not make this
        // check.
        if (composeContext.released.get()) {
            return false;
        }

        composeContext.audioLock.writeLock().lock();
        try {
            // Walks backwards so the most recently added track with this id wins.
            for (int i = composeContext.audioTracks.size() - 1; i >= 0; i--) {
                AudioBaseTrack audioTrack = composeContext.audioTracks.get(i);

                if (null == audioTrack) {
                    continue;
                }

                if (audioTrack.trackId != trackId) {
                    continue;
                }

                if (audioTrack instanceof FileAudioTrack) {
                    FileAudioTrack fileAudioTrack = (FileAudioTrack)audioTrack;

                    // endTime is rewritten here, so the video pass below sees the audio file's
                    // duration rather than the caller's negative value.
                    if (endTime < 0) {
                        endTime = fileAudioTrack.durationUs;
                    }

                    // Checked again because a duration filled in above may leave less than 0.5 s,
                    // e.g. start 9.8 s on a 10 s file.
                    if (endTime - startTime >= 500000L) {
                        result = true;
                        fileAudioTrack.startTimeUs2 = startTime;
                        fileAudioTrack.endTimeUs2 = endTime;

                        // The stored end is clamped to the file length, e.g. 12 s requested on a
                        // 10 s file keeps 10 s, while the start is not clamped.
                        if (endTime > fileAudioTrack.durationUs) {
                            fileAudioTrack.endTimeUs2 = fileAudioTrack.durationUs;
                        }
                    }
                    // Only the last matching track, counting from the end of the list, is changed,
                    // and a match that is not a file track still ends the search.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The audio lock is released before the video lock is taken, so the two are never held
            // together and the update is not atomic across both lists.
            composeContext.audioLock.writeLock().unlock();
        }

        composeContext.videoLock.writeLock().lock();
        try {
            for (int i = composeContext.videoTracks.size() - 1; i >= 0; i--) {
                VideoBaseTrack videoTrack = composeContext.videoTracks.get(i);

                if (null == videoTrack) {
                    continue;
                }

                if (videoTrack.trackId != trackId) {
                    continue;
                }

                if (videoTrack instanceof FileVideoTrack) {
                    FileVideoTrack fileVideoTrack = (FileVideoTrack) videoTrack;

                    if (endTime < 0) {
                        endTime = fileVideoTrack.durationUs;
                    }

                    // Same 0.5 s rule as for audio, against the video file's own duration when
                    // endTime was negative on entry.
                    if (endTime - startTime >= 500000L) {
                        result = true;
                        fileVideoTrack.startTimeUs2 = startTime;
                        fileVideoTrack.endTimeUs2 = endTime;
                        if (endTime > fileVideoTrack.durationUs) {
                            fileVideoTrack.endTimeUs2 = fileVideoTrack.durationUs;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            composeContext.videoLock.writeLock().unlock();
        }
        return result;
    }

    /**
     * Sets how the last video track with this id is fitted into the frame; returns false if no
     * such track exists.
     */
    public final boolean setScaleType(Object context, int trackId, EVideoScaleType scaleType) {
        if (null == context || !(context instanceof ComposeContext)) {
            return false;
        }

        boolean result = false;
        ComposeContext composeContext = (ComposeContext)context;
        composeContext.videoLock.writeLock().lock();

        try {
            for (int i = composeContext.videoTracks.size() - 1; i >= 0; i--) {
                VideoBaseTrack videoTrack = composeContext.videoTracks.get(i);

                if (null == videoTrack) {
                    continue;
                }

                if (videoTrack.trackId != trackId) {
                    continue;
                }

                // Found counts as success even when the scale type is already the requested one.
                result = true;
                if (videoTrack.scaleType != scaleType) {
                    videoTrack.scaleType = scaleType;
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            composeContext.videoLock.writeLock().unlock();
        }
        return result;
    }

    /**
     * Replaces the filter of the last video track with this id; null is stored as given.
     */
    public final boolean setRenderFilter(Object context, int trackId, RenderFilter filter) {
        if (null == context || !(context instanceof ComposeContext)) {
            return false;
        }

        boolean result = false;
        ComposeContext composeContext = (ComposeContext)context;
        composeContext.videoLock.writeLock().lock();

        try {
            for (int i = composeContext.videoTracks.size() - 1; i >= 0; i--) {
                VideoBaseTrack videoTrack = composeContext.videoTracks.get(i);

                if (null == videoTrack) {
                    continue;
                }

                if (videoTrack.trackId != trackId) {
                    continue;
                }

                result = true;
                videoTrack.filter = filter;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            composeContext.videoLock.writeLock().unlock();
        }
        return result;
    }


}
