/*
 * Builds output file paths for media operations by joining a storage directory from MyConstant,
 * the current time in milliseconds and a per-operation suffix. The directory string comes from
 * FileUtils.getExternalStorageCachePath, and the timestamp keeps repeated runs of one operation
 * from reusing a name. The suffix constants are passed as fileName to the temp and save builders;
 * all are public and, except CAMERA_RECORD_NAME, not final, so they can be reassigned at runtime.
 */
package com.common.tang.config;

import com.tang.project.utils.FileUtils;

public class FileSaveConfig {

    /**
     * Each suffix carries the file extension, so the type of a produced file comes from its suffix
     * alone.
     */
    public static String IAMGE_ADD_WATER_NAME = "_add_water.jpg";
    public static String IAMGE_REMOVE_WATER_NAME = "_remove_water.jpg";
    public static String VIDEO_ADD_WATER_NAME = "_vadd_water.mp4";
    public static String VIDEO_REMOVE_WATER_NAME = "_vremove_water.mp4";

    public static String VIDEO_MIX_NAME = "_mix_camera.mp4";
    public static String VIDEO_TIME_TRIM_NAME = "_trimmed.mp4";
    public static String VIDEO_ZONE_TRIM_NAME = "_zone_trimmed.mp4";
    public static String VIDEO_BACKWORD_NAME = "_backword.mp4";
    public static String VIDEO_TURN_GIF_NAME = "_video_gif.gif";

    public static String VIDEO_DUB_NAME = "_dub.mp4";
    public static String VIDEO_FILTER_NAME = "_filter.mp4";
    /**
     * Same text as VIDEO_MIX_NAME, and VIDEO_TRIMER equals VIDEO_TIME_TRIM_NAME, so paths built
     * from either pair in one directory differ only by timestamp.
     */
    public static String VIDEO_LINK_REMOVE_WATER_NAME = "_mix_camera.mp4";

    public static String VIDEO_PUZZLE_NAME = "_v_puzzle.mp4";
    public static String IMAGE_PUZZLE_NAME = "_puzzle.jpg";

    public static String VIDEO_STITCH_NAME = "_sititch.mp4";
    public static String VIDEO_EDITED_NAME = "_edited.mp4";

    public static String VIDEO_TRANSCODE = "_transcoded.mp4";
    public static String VIDEO_TRIMER = "_trimmed.mp4";
    public static String VIDEO_COMPOSE_NAME = "_composed.mp4";


    public static String VIDEO_ADD_TEXT_NAME = "_text.mp4";
    public static String VIDEO_ADD_MUSIC_NAME = "_music_bgm.mp4";
    public static String VIDEO_SPEED_NAME = "_speed.mp4";


    public static final String CAMERA_RECORD_NAME = "_camera_record.mp4";


    public static String IAMGE_TURN_GIF_NAME = "_image_gif.gif";
    public static String VIDEO_AE_NAME = "_ae.mp4";

    /**
     * Example: at time 1000 the name ends in "1000_camera_record.mp4"; two calls within the same
     * millisecond return the same path.
     */
    public static String getCameraRecordPath() {
        return FileUtils.getExternalStorageCachePath(MyConstant.CAMERA_RECORD_DIR)
                + System.currentTimeMillis()
                + FileSaveConfig.CAMERA_RECORD_NAME;
    }

    public static String getTempVideoPath(String fileName) {
        return FileUtils.getExternalStorageCachePath(MyConstant.TEMP_VIDEO_STORAGE_DIR)
                + System.currentTimeMillis()
                + fileName;
    }

    public static String getTempGifPath(String fileName) {
        return FileUtils.getExternalStorageCachePath(MyConstant.TEMP_GIF_STORAGE_DIR)
                + System.currentTimeMillis()
                + fileName;
    }

    public static String getTempImagePath(String fileName) {
        return FileUtils.getExternalStorageCachePath(MyConstant.TEMP_PHOTO_STORAGE_DIR)
                + System.currentTimeMillis()
                + fileName;
    }

    public static String getSaveVideoPath(String fileName) {
        return FileUtils.getExternalStorageCachePath(MyConstant.VIDEO_STORAGE_DIR)
                + System.currentTimeMillis()
                + fileName;
    }


    public static String getSaveImagePath(String fileName) {
        return FileUtils.getExternalStorageCachePath(MyConstant.PHOTO_STORAGE_DIR)
                + System.currentTimeMillis()
                + fileName;
    }

    /**
     * MyConstant.GIF_SAVE_DIR starts out null, so it needs a value before either GIF save builder
     * runs.
     */
    public static String getSaveGifPath(String fileName, int id) {
        return FileUtils.getExternalStorageCachePath(MyConstant.GIF_SAVE_DIR)
                + System.currentTimeMillis()
                + fileName;
    }

    /**
     * Unlike the other builders this adds no timestamp, so the same fileName always maps to the
     * same path.
     */
    public static String getSaveGifPath(String fileName) {
        return FileUtils.getExternalStorageCachePath(MyConstant.GIF_SAVE_DIR)
                + fileName;
    }
}
