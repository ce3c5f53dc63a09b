package com.vellatro.mediaeditbase.gif.player;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provide gif play util
 */
public class GifImagePlayer {
    /**
     * instance
     */
    public static GifImagePlayer getInstance() {
        return InstanceCreator.instance;
    }

    public Resources resources;
    /**
     * Both maps are keyed off imageView.hashCode(): playDataByViewHash maps a view to its current
     * play data, and playDataByKey uses "source-viewHash", e.g. "/a.gif-12345". Every lookup below
     * must build the key the same way.
     */
    public Map<Integer, GifPlayData> playDataByViewHash = new ConcurrentHashMap<Integer, GifPlayData>();
    public Map<String, GifPlayData> playDataByKey = new ConcurrentHashMap<String, GifPlayData>();

    /**
     * Play gif image(each start-play should call play interface once).
     *
     * @param source The gif image source file local path;
     * @param imageView Gif image play container view, so it must visible.
     * @param userData User data, gif image play process will call back, you can get it.
     * @param stateListener Gif image play state call back interface.
     */
    public void play(String source, ImageView imageView, Object userData, OnPlayStateListener stateListener) {
        if (source == null || imageView == null || imageView.getResources() == null) {
            if (stateListener != null) {
                stateListener.onPlayError(source, "para empty", userData);
            }
            return;
        }

        String sourceCopy = new String(source);
        if (resources == null) {
            resources = imageView.getResources();
        }

        // A view plays one source at a time, so switching it to a new source first stops and
        // forgets the old entry. Replaying the same source keeps the existing entry.
        GifPlayData previousData = playDataByViewHash.get(imageView.hashCode());
        if (previousData != null && null != previousData.key) {
            if (!previousData.key.equals(sourceCopy)) { // view container can be reused
                stop(previousData.key, imageView);
                String keyBeRemoved = previousData.key + "-" + imageView.hashCode();

                playDataByKey.remove(keyBeRemoved);
                playDataByViewHash.remove(imageView.hashCode());
            }
        }

        String playKey = sourceCopy + "-" + imageView.hashCode();
        GifPlayData playData = playDataByKey.get(playKey);
        if (playData == null) {
            playData = new GifPlayData();
            playDataByKey.put(playKey, playData);
        } else if (playData.decodeThread != null && playData.decodeThread.stopRequested) {
            if (stateListener != null) {
                stateListener.onPlayError(sourceCopy, "play stop requesting", userData);
            }
            return;
        }

        playDataByViewHash.put(imageView.hashCode(), playData);
        playData.key = sourceCopy;
        if (playData.attachStateListener == null) {
            playData.attachStateListener = new ViewAttacheStateListener();
        }

        playData.listener = stateListener;
        playData.userData = userData;

        // Start is driven by attachment: if the view is not yet in a window,
        // onViewAttachedToWindow starts play later.
        imageView.addOnAttachStateChangeListener(playData.attachStateListener);
        if (imageView.getWindowToken() != null) {
            playData.view = imageView;
            scheduleDelayedStart(playData, imageView);
        }
    }

    /**
     * Release play view when imageView not use any more, or won't use.
     *
     * @param imageView
     */
    public void release(View imageView) {
        if (imageView == null) {
            return;
        }

        GifPlayData playData = playDataByViewHash.remove(imageView.hashCode());
        if (playData == null) {
            return;
        }
        // stop() looks up playDataByKey, so it must run before that entry is removed.
        stop(playData.key, imageView);

        String releasePlayKey = playData.key + "-" + imageView.hashCode();
        playDataByKey.remove(releasePlayKey);
    }

    /**
     * During gif play process, you can stop at anytime.
     * 1. This method will stop gif decode thread;
     * 2. Cancel gif play process flow Handler could handle message.
     *
     * @param source Gif image source
     * @param imageView Include the view's hashCode as part of video play key.
     */
    public void stop(String source, View imageView) {
        if (source == null || imageView == null) {
            return;
        }
        String playKey = source + "-" + imageView.hashCode();
        GifPlayData playData = playDataByKey.get(playKey);
        if (playData == null) {
            return;
        }

        // Clearing source and setting the volatile flag lets a running decode thread notice at its
        // next frame check and exit. The thread itself is not joined.
        if (playData.decodeThread != null) {
            // decode thread will finish anytime
            playData.decodeThread.source = null;
            playData.decodeThread.setStopped(true);
            playData.decodeThread = null;
        }

        if (playData.delayHandler != null && playData.delayStartRunnable != null) {
            // Nulling key makes an already dequeued runnable return without doing anything, even
            // if removeCallbacks comes too late.
            playData.delayStartRunnable.key = null;
            playData.delayHandler.removeCallbacks(playData.delayStartRunnable);
        }

        if (playData.renderHandler != null && playData.renderRunnable != null) {
            playData.renderRunnable.drawable = null;
            playData.renderRunnable.key = null;
            playData.renderHandler.removeCallbacks(playData.renderRunnable);
        }
    }

    /**
     * Starting is debounced: repeated attach or play calls within 100 ms collapse into a single
     * DelayStartRunnable run on the main thread.
     */
    public final void scheduleDelayedStart(GifPlayData playData, View view) {
        if (playData == null || view == null) {
            return;
        }
        if (playData.delayHandler == null) {
            playData.delayHandler = new Handler(Looper.getMainLooper());
        }
        if (playData.delayStartRunnable == null) {
            playData.delayStartRunnable = new DelayStartRunnable();
        }

        String delayPlayKey = playData.key + "-" + view.hashCode();
        playData.delayStartRunnable.key = delayPlayKey;
        playData.delayHandler.removeCallbacks(playData.delayStartRunnable);
        playData.delayHandler.postDelayed(playData.delayStartRunnable, 100L);
    }

    public class ViewAttacheStateListener implements View.OnAttachStateChangeListener {
        /**
         * Notifies that {@code v} has been attached to a window.
         * view is visible to user can do play action.
         *
         * @param v view to play gif image.
         */
        @Override
        public void onViewAttachedToWindow(View v) {
            GifPlayData playData = playDataByViewHash.get(v.hashCode());
            if (null == playData) {
                return;
            }
            // Only ImageViews are registered with this listener, so the cast holds for views
            // passed through play().
            playData.view = (ImageView)v;
            scheduleDelayedStart(playData, v);
        }

        /**
         * Notifies that {@code v} has been detached from its window.
         *
         * @param v view to stop gif image play.
         */
        @Override
        public void onViewDetachedFromWindow(View v) {
            GifPlayData playData = playDataByViewHash.get(v.hashCode());
            if (null == playData) {
                return;
            }
            // Clearing view makes decode and render checks drop further frames for this entry.
            playData.view = null;
            stop(playData.key, v);
        }
    }

    public class DelayStartRunnable implements Runnable {
        public String key;
        public void run() {
            if (key == null) {
                return;
            }
            GifPlayData playData = playDataByKey.get(key);
            finishPlay(GifImagePlayer.this, playData);

            if (playData == null || playData.view == null) {
                return;
            }
            // renderRunnable must carry the same "source-viewHash" key that the decode thread
            // looks up, or frames will never be drawn.
            String playerKey = playData.key + "-" + playData.view.hashCode();
            playData.renderRunnable.key = playerKey;

            // Any earlier decode thread for this entry is told to stop, so at most one thread
            // keeps rendering into the view.
            DecodeImageThread decodeThread = playData.decodeThread;
            if (decodeThread != null) {
                decodeThread.source = null;
                decodeThread.setStopped(true);
            }

            playData.decodeThread = new DecodeImageThread();
            playData.decodeThread.source = playData.key;
            playData.decodeThread.viewHash = playData.view.hashCode();
            playData.decodeThread.start();

            if (playData.listener != null) {
                playData.listener.onPlayStart(playData.key, playData.userData);
            }
        }
    }

    public class DecodeImageThread extends Thread {
        public String source;
        public int viewHash;
        public volatile boolean stopRequested;

        public boolean setStopped(boolean stop) {
            stopRequested = stop;
            return stop;
        }

        @Override
        public void run() {
            // The field is read once into a local, because stop() may null it from another thread
            // at any time.
            String source = this.source;
            if (source == null) {
                finishPlay(GifImagePlayer.this, null);
                return;
            }

            GifImageHandleUtil.extractImage(source, Integer.valueOf(viewHash), new GifImageHandleUtil.OnExtractStateListener() {
                /**
                 * Extract on frame
                 *
                 * @param key  Image key
                 * @param bitmap  Image bitmap
                 * @param width  Image frame width
                 * @param height  Image frame height
                 * @param frameDuration  Image frame display time
                 * @param userData  Other data
                 * @return should continue extracting or not
                 */
                @Override
                public boolean onFrameExtracted(String key, Bitmap bitmap,
                                                int width, int height, int frameDuration, Object userData) {
                    // userData is the view hash passed to extractImage; anything else ends
                    // extraction.
                    if (stopRequested || bitmap == null || key == null
                            || userData == null || width <= 0 || height <= 0
                            || !(userData instanceof Integer)) {
                        // STOP
                        finishPlay(GifImagePlayer.this, null);
                        return false;
                    }

                    String playKey = key + "-" + ((Integer)userData).intValue();
                    GifPlayData playData = playDataByKey.get(playKey);
                    if (stopRequested || playData == null) {
                        finishPlay(GifImagePlayer.this, playData);
                        return false;
                    }

                    ImageView view = playData.view;
                    if (view == null) {
                        finishPlay(GifImagePlayer.this, playData);
                        return false;
                    }
                    // If the view has since been reused for another source, this thread's frames
                    // are stale and extraction stops.
                    GifPlayData previousPlayData = playDataByViewHash.get(view.hashCode());
                    if (previousPlayData == null || null == previousPlayData.key
                            || !previousPlayData.key.equals(key)) {
                        finishPlay(GifImagePlayer.this, playData);
                        return false;
                    }

                    Drawable frameDrawable = new BitmapDrawable(resources, bitmap);
                    frameDrawable.setBounds(0, 0, width, height);
                    // A single RenderImageRunnable is reused, so a frame posted before the
                    // previous one was drawn replaces it, and only the latest frame is shown.
                    playData.renderRunnable.drawable = frameDrawable;
                    playData.renderHandler.post(playData.renderRunnable);
                    try {
                        // Frame delays under 40 ms are clamped to 40 ms, which caps playback at 25
                        // frames per second. For example, a 10 ms delay becomes 40 ms.
                        if (frameDuration < 40) { // set 40ms at least
                            Thread.sleep(40);
                        } else {
                            Thread.sleep(frameDuration);
                        }
                    } catch (Exception e) {

                    }

                    if (stopRequested) {
                        finishPlay(GifImagePlayer.this, playData);
                        return false;
                    }

                    return true;
                }

                @Override
                public boolean onAllFrameExtracted(String key, Object userData) {
                    String playKey = key + "-" + ((Integer)userData).intValue();
                    GifPlayData playData = playDataByKey.get(playKey);
                    if (playData != null && playData.listener != null) {
                        playData.listener.onPlayEnd(key, playData.userData);
                    }
                    if (stopRequested) {
                        finishPlay(GifImagePlayer.this, playData);
                        return false;
                    }

                    return true;
                }

                /**
                 * Extract on frame error
                 *
                 * @param errMessage Render error message
                 * @param key  Extracted image key
                 * @param userData  Play data
                 */
                @Override
                public void onFrameExtractFailed(String key, String errMessage, Object userData) {
                    String playKey = key + "-" + ((Integer) userData).intValue();
                    GifPlayData playData = playDataByKey.get(playKey);

                    if (playData != null && playData.listener != null) {
                        playData.listener.onPlayError(key, errMessage, playData.userData);
                    }
                }
            });
        }
    }

    public class RenderImageRunnable implements Runnable {
        public String key;
        public Drawable drawable;
        public void run() {
            // key or drawable are null after stop(), so late posts draw nothing.
            if (key == null || drawable == null) {
                return;
            }

            GifPlayData playData = playDataByKey.get(key);
            if (playData == null || playData.view == null) {
                // new data not found, stop decode
                if (playData != null && playData.decodeThread != null) {
                    playData.decodeThread.setStopped(true);
                }
                drawable = null;
                return;
            }
            playData.view.setImageDrawable(drawable);
        }
    }

    public class GifPlayData {
        public Handler renderHandler = new Handler(Looper.getMainLooper());
        public String key;
        public ImageView view;
        public Handler delayHandler;
        public ViewAttacheStateListener attachStateListener;
        public DelayStartRunnable delayStartRunnable;
        public DecodeImageThread decodeThread;
        public Object userData;
        public RenderImageRunnable renderRunnable = new RenderImageRunnable();
        public OnPlayStateListener listener;
    }

    public static void finishPlay(GifImagePlayer player, GifPlayData playData) {
        if (player == null) {
            throw new NullPointerException();
        }
    }

    public static class InstanceCreator {
        public static GifImagePlayer instance = new GifImagePlayer();
    }

    /**
     * Play stat data back to caller.
     */
    public interface OnPlayStateListener {

        /**
         * Call back when gif play started.
         *
         * @param source Gif image source;
         * @param userData User data to video play controller.
         */
        public void onPlayStart(String source, Object userData);

        /**
         * Call back when gif play end.
         *
         * @param source Gif image source;
         * @param userData User data to video play controller.
         */
        public void onPlayEnd(String source, Object userData);

        /**
         * Call back when gif play error happened.
         *
         * @param source Gif image source.
         * @param errMessage Play error description.
         * @param userData User data to video play controller.
         */
        public void onPlayError(String source, String errMessage, Object userData);
    }
}
