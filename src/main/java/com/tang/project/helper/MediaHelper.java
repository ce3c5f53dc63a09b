/*
 * Plays audio through one static MediaPlayer shared by the whole process, so starting any sound
 * replaces the previous one. The source is chosen by setRawId, setMediaPath or setMediaUrl, each
 * of which clears the other two, and play() dispatches to the matching play method. pause and
 * resume coordinate through isPause, and release frees the player and nulls it so the next play
 * method builds a new one. isPlay is only a flag toggled by reset and the recording-listener
 * methods; no playback method reads it.
 */
package com.tang.project.helper;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.tang.project.utils.MyUtils;

import java.io.File;
import java.io.IOException;

public class MediaHelper {
    public static boolean isPlay;  //是否播放音乐
    private static MediaPlayer mediaPlayer; //播放器
    private static final float BEEP_VOLUME = 9.10f;

    public static int rawId;
    public static String mediaPath;
    public static String mediaUrl;
    public static boolean isPause = false;


    public static AudioManager audioManager;//检测音频输入的角色
    public static AudioManager.AudioRecordingCallback audioRecordingCallback; //音频输入角色


    /**
     * Returns the shared player to idle, or creates one, and forgets the raw id and file path;
     * mediaUrl stays set, so a later play() can still stream the old URL.
     */
    public static void reset() {
        isPlay = false;
        rawId = -1;
        mediaPath = null;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MediaPlayer();
        }
    }

    /**
     * Only a value above 0 from getRawResId makes play() use the raw branch; since path and URL
     * were cleared, any other value plays nothing.
     */
    public static void setRawId(Context activity, String path) {
        mediaPath = null;
        mediaUrl = null;
        rawId = MyUtils.getRawResId(activity, path);
    }

    public static void setMediaPath(String path) {
        mediaPath = path;
        mediaUrl = null;
        // 0 fails play()'s rawId > 0 test, so the path or URL branch is taken.
        rawId = 0;
    }

    public static void setMediaUrl(String path) {
        mediaPath = null;
        mediaUrl = path;
        rawId = 0;
    }

    public static void startRecordingListener() {
        isPlay = true;
    }

    public static void stopRecordingListener() {
        isPlay = false;
    }


    /**
     * Sources are tried in order raw id, file path, URL; with none set the call does nothing.
     */
    public static void play(Context activity, MediaPlayer.OnCompletionListener listener) {
        if (rawId > 0) {
            playRawAudio(activity, rawId, listener);
        } else if (!TextUtils.isEmpty(mediaPath)) {
            LogUtils.d("thl aaa mediaPath is" + mediaPath);
            playSound(activity, listener);
        } else if (!TextUtils.isEmpty(mediaUrl)) {
            LogUtils.d("thl aaa playUrlVoice....");
            playUrlVoice(listener);
        }
    }

    private static boolean isUrl() {
        return mediaPath.toLowerCase().startsWith("http");
    }


    /**
     * prepare() is synchronous here, so the calling thread waits until the URL's stream is ready.
     */
    public static void playUrlVoice(MediaPlayer.OnCompletionListener listener) {
        if (TextUtils.isEmpty(mediaUrl)) {
            return;
        }

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }

        try {
            mediaPlayer.setDataSource(mediaUrl);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaPlayer.setOnCompletionListener(listener);

        if (mediaPlayer != null) {
            mediaPlayer.start();
            LogUtils.d("thl aaa playUrlVoice....start");
        }

    }

    /**
     * 播放音频
     *
     * @param rawId
     */
    public static void playRawAudio(Context activity, int rawId, MediaPlayer.OnCompletionListener listener) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        if (rawId > 0) {
            // create returns a new, already prepared player, so the one reset above is released first.
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(activity, rawId);
        } else {
            try {
                if (!TextUtils.isEmpty(mediaPath)) {
                    mediaPlayer.setDataSource(mediaPath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        mediaPlayer.setOnCompletionListener(listener);
        if (mediaPlayer != null) mediaPlayer.start();
    }


    /**
     * Only mediaPath is overwritten; rawId and mediaUrl are kept, so a later play() still prefers
     * a positive raw id.
     */
    public static void playAudio(Context context, String path, MediaPlayer.OnCompletionListener listener) {
        mediaPath = path;
        playSound(context, listener);
    }

    public static void playRawAudio2(Context activity, int rawId, MediaPlayer.OnCompletionListener listener) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            mediaPlayer.reset();
        }

        // The player above is idle here, so the raw resource is set below as its data source.
        mediaPlayer.setOnCompletionListener(listener);
        // Raw resources sit inside the APK, so the descriptor's start offset and length select the
        // resource's bytes within that file.
        AssetFileDescriptor file = activity.getResources().openRawResourceFd(rawId);

        try {
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            file.close();
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            mediaPlayer.prepare();
        } catch (IOException ioe) {
            // On failure the shared reference is dropped, start is skipped, and the next call
            // constructs a fresh player.
            mediaPlayer = null;
        }
        if (mediaPlayer != null) mediaPlayer.start();
    }

    /**
     * Needs a non-empty mediaPath; each call resets, sets the path, prepares synchronously and
     * starts, logging any exception. A player made by MediaPlayer.create may be null, and reset's
     * exception is then caught below.
     */
    public static void playSound(Context context, MediaPlayer.OnCompletionListener listener) {
        if (TextUtils.isEmpty(mediaPath)) return;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(mediaPath)));
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mediaPath); //设置文件源
              /*
                  准备
                     同步状态 为了获取音频和视频的信息比如时长等
                  异步状态
                     新启动一个线程来解析视频和音频文件
             */
            mediaPlayer.prepare();

            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.start();
        } catch (Exception exception) {
            LogUtils.d("thl aaa playSound e" + exception.toString());
        }
    }


    public static void pause() {
        // isPause is set only when audio was playing, so resume restarts paused audio, not
        // finished or never-started audio.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
    }


    public static boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public static void resume() {
        if (mediaPlayer != null && isPause) {
            mediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
