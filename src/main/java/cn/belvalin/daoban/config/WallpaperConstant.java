/*
 * Gathers string keys and integer codes shared across classes, so code that writes a value and
 * code that reads it refer to one constant. Most are final. DOWNLOAD_PAGE_POS, FROM_NATIVE,
 * NATIVE_PAGE_POS and SET_DYNAMIC_WALLPAPER are plain statics, so their values can change at run
 * time.
 */
package cn.belvalin.daoban.config;

public class WallpaperConstant {
    /** 预览中保存按钮中功能名称*/
    public static final String KPreviewSaveButtonName = "preview_button_save_name";
    /** 预览中的Title*/
    public static final String KPreviewTitle = "preview_title";
    /** 预览中的图片视频文件*/
    public static final String KPreviewMediaFile = "media_file";
    /** 用来区分进入过来源*/
    public static final String KPreviewType = "KPreviewType";

    /**
     * This key is paired with one of the two hint codes below. The codes 1021 and 1022 must stay
     * distinct so a reader can tell a charge hint from an outage hint.
     */
    public static final String HINT_TYPE = "hint_type";
    /** 充电提示*/
    public static final int CHARGE_HINT_TYPE = 1021;
    /** 断电提示*/
    public static final int OUTAGE_HINT_TYPE = 1022;


    /** Activity菜单 动态壁纸位置*/
    public static final int DYNAMIC_WALLPAPER_TYPE = 10;
    /** Activity菜单 设置来电秀位置*/
    public static final int CALL_SHOW_TYPE = 11;
    /** Activity菜单 设置静态桌面位置*/
    public static final int STATIC_SHOW_TYPE = 12;
    /** Activity菜单 下载管理位置*/
    public static final int DOWNLOAD_TYPE = 13;


    /** Activity菜单 透明主题位置*/
    public static final int TRANSPARENT_THEME_TYPE = 14;
    /** Activity菜单 动态锁屏位置*/
    public static final int SCREEN_LOCK_TYPE = 15;
    /** Activity菜单 配置可使用 */
    public static int DOWNLOAD_PAGE_POS;
    /**native 显示 正在播放 */
    public static final int SHOW = 2;
    /**native 隐藏 播放 */
    public static final int HIDE = 1;
    /**
     * The sort codes 201 and 202 differ from the hint codes 1021 and 1022 and from the menu codes
     * 10 to 15, so none of these int codes are equal.
     */
    public static final int SORT_LATEST_TYPE = 201;//最新
    public static final int SORT_HOT_TYPE = 202;//最热

    /** 图片的原始目录keys*/
    public static final String AE_KImagekeys = "ae_imagekeys";
    /** 图片的比例*/
    public static final String AE_KImageRatio = "ae_radio";
    /** 视频的原始目录keys*/
    public static final String AE_KVideoKeys = "ae_videokeys";
    /** 从一键制作模版添加的音乐*/
    public static final String AE_KAudio = "ae_audio";

    public static int FROM_NATIVE = 1;
    /** 底部native页码可使用 */
    public static int NATIVE_PAGE_POS = 2;

    /** AE回传目标文件*/
    public static final String AE_KDestDir = "ae_dest_dir";

    /**静态壁纸地址*/
    public static final String IMAGE_PREVIEW_PATH = "imagePreviewPath";
    /**视频地址*/
    public static final String VIDEO_PATH = "videoPath";
    /**设置动态壁纸标记*/
    public static int SET_DYNAMIC_WALLPAPER = 151;
}
