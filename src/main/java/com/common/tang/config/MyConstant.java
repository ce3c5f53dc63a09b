/*
 * Holds the storage directory layout under one cache root, along with named strings used as keys
 * and as file names inside AE model folders. Each directory is built by appending to CACHE_PATH,
 * so changing that root moves all of them. FileSaveConfig reads the directory fields when it
 * builds output paths.
 */
package com.common.tang.config;

public class MyConstant {
    public static final String CACHE_PATH = "/daoban/cache/";
    public static final String VR_CACHE_PATH = CACHE_PATH + "VR/";
    public static final String STATICAL_CACHE_PATH = CACHE_PATH + "statical/";
    public static final String VIDEO_CACHE_PATH = CACHE_PATH + "Video/";
    public static final String NOVEL_CACHE_PATH = CACHE_PATH + "novel/";
    /**
     * Saved videos go into the video cache folder rather than one of their own.
     */
    public static String VIDEO_STORAGE_DIR = VIDEO_CACHE_PATH;
    public static String CAMERA_RECORD_DIR = CACHE_PATH + "Camera/";
    public static String TEMP_VIDEO_STORAGE_DIR = CACHE_PATH + "temp/Video/";
    public static String TEMP_GIF_STORAGE_DIR = CACHE_PATH + "temp/Gif/";
    /**
     * Declared without a value, so it is null until something assigns it.
     */
    public static String GIF_SAVE_DIR;
    public static String PHOTO_STORAGE_DIR = CACHE_PATH + "photo/";
    public static String TEMP_PHOTO_STORAGE_DIR = CACHE_PATH + "temp/photo/";
    public static String AUDIO_STORAGE_DIR = CACHE_PATH + "audio/";
    public static final String AE_STORAGE_DIR = CACHE_PATH + "/model/";
    public static final String AE_ARR_STORAGE_DIR = CACHE_PATH + "/ARA/";

    public static final String PHOTO_STORAGE_PATH = CACHE_PATH + "DCIM/Camera/";

    public static final String p = "abc0123456789abc";

    public static String IMG_PATH = "img_path";

    public static final String KIsNeedPay = "need_pay";
    public static final String KPreViewResult = "preview_result";
    public static final String KPreviewTitle = "preview_title";
    public static final String KPreviewTitleRight = "preview_title_right";
    public static final String KPreviewSourcePath = "source_path";
    public static final String KPreviewSaveButtonName = "preview_button_save_name";
    public static final String KPreviewVIPButtonName = "preview_button_vip_save";
    public static final String KPreviewAsResult = "preview_as_result";
    public static final String KPreviewMediaFile = "media_file";
    public static final String KPreviewType = "KPreviewType";
    public static final String AUTO_RECOMMEND = "auto_recommend";
    public static final String KAE_VIDOE_MODEL = "ae_video_model";

    /**
     * File names expected inside one AE model folder; AE_MODEL_IMAGES ends in a slash so an image
     * name can be appended directly.
     */
    public static final String AE_MODEL_PREVIEW_MP4 = "preview.mp4";
    public static final String AE_MODEL_MP3 = "music.mp3";
    public static final String AE_MODEL_IMAGES = "images/";
    public static final String AE_MODEL_JSON = "data.json";



}
