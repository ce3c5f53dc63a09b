/*
 * Static getters and setters for app settings, each bound to a fixed key. Most go through
 * PreferenceConfig.getKeyValue and setKeyValue. The dynamic wallpaper path and its sound switch,
 * the transparent background path, and the transparent theme switches, alpha and volume instead
 * open named SharedPreferences files (dynamic_wallpaper, transparent_bg, transparent_theme)
 * directly with MODE_MULTI_PROCESS. A value can be read back only through the same route and file
 * it was written to, so a new setting should copy the getter and setter pair of its group.
 */
package cn.belvalin.daoban.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbefen.commonframe.config.PreferenceConfig;
import com.blankj.utilcode.util.Utils;

/**公共配置  如有其他公共配置继续放在这里*/
public class WallpaperConfig {
    /**充电提示音乐文件*/
    private static final String CHARGE_HINT_MUSIC_PATH = "charge_hint_music_path";
    /**
     * Returns the value PreferenceConfig holds under charge_hint_music_path, typed as String. The
     * outage path below works the same way under its own key.
     */
    public static String getChargeHintMusicPath() {
        return PreferenceConfig.getKeyValue(CHARGE_HINT_MUSIC_PATH,String.class);
    }
    public  static void setChargeHintMusicPath(String path) {
        PreferenceConfig.setKeyValue(CHARGE_HINT_MUSIC_PATH,path);
    }

    /**断电提示音乐文件*/
    private static final String OUTAGE_HINT_MUSIC_PATH = "outage_hint_music_path";
    public static String getOutageHintMusicPath() {
        return PreferenceConfig.getKeyValue(OUTAGE_HINT_MUSIC_PATH,String.class);
    }
    public  static void setOutageHintMusicPath(String path) {
        PreferenceConfig.setKeyValue(OUTAGE_HINT_MUSIC_PATH,path);
    }

    /**手机桌面动态壁纸path*/
    private static final String DYNAMIC_WALLPAPER = "dynamic_wallpaper";
    /**
     * Reads from the dynamic_wallpaper file rather than through PreferenceConfig, and returns null
     * until setDynamicWallpaperPath has stored a path.
     */
    public static String getDynamicWallpaperPath() {
        SharedPreferences preference =
                Utils.getApp().getSharedPreferences(DYNAMIC_WALLPAPER, Context.MODE_MULTI_PROCESS);
        // The entry name dynamic_wallpaper_path exists only inside this file, so the setter must
        // use the same file and entry for its value to be seen here.
        return preference.getString("dynamic_wallpaper_path", null);
    }
    public  static void setDynamicWallpaperPath(String path) {
        // Uses the application context, so the preferences are tied to the app rather than to a
        // screen.
        Context context = Utils.getApp().getApplicationContext();
        SharedPreferences preference = context.getSharedPreferences(DYNAMIC_WALLPAPER,  Context.MODE_MULTI_PROCESS);
        // apply() writes to disk in the background: the value in memory changes at once, but the
        // file may not hold it yet when this method returns.
        preference.edit().putString("dynamic_wallpaper_path",path).apply();
    }

    /**手机桌面动态壁纸声音的开关*/
    public static void setDesktopSoundOnOff(boolean isOn) {
        Context context = Utils.getApp().getApplicationContext();
        SharedPreferences preference = context.getSharedPreferences(DYNAMIC_WALLPAPER,  Context.MODE_MULTI_PROCESS);
        preference.edit().putBoolean("is_desktop_sound_on",isOn).apply();
    }
    public static boolean isDesktopSoundOn() {
        SharedPreferences preference =
                Utils.getApp().getSharedPreferences(DYNAMIC_WALLPAPER, Context.MODE_MULTI_PROCESS);
        // Returns false when the switch has never been written.
        return preference.getBoolean("is_desktop_sound_on", false);
    }

    /**来电秀声音开关*/
    public static void setCallShowVoiceSilence(boolean isOn) {
        // Stored under call_show_voice_silence; isCallShowVoiceSilence reads it back through the
        // same PreferenceConfig key.
        PreferenceConfig.setKeyValue("call_show_voice_silence",isOn);
    }
    public static boolean isCallShowVoiceSilence() {
        return PreferenceConfig.getKeyValue("call_show_voice_silence",boolean.class);
    }

    /**来电秀是否开启*/
    public static void setCallShowOpen(boolean isOpen) {
        PreferenceConfig.setKeyValue("is_call_show_open",isOpen);
    }
    public static boolean isCallShowOpen() {
        return PreferenceConfig.getKeyValue("is_call_show_open",boolean.class);
    }

    /**true 视频*/
    public static void setVideoType(boolean isPicOrVideo) {
        PreferenceConfig.setKeyValue("is_pic_or_video",isPicOrVideo);
    }
    /**
     * Reads the same is_pic_or_video entry that setVideoType writes. The key is a literal in both
     * methods rather than a constant, so the two must be kept identical.
     */
    public static boolean isVideo() {
        return PreferenceConfig.getKeyValue("is_pic_or_video",boolean.class);
    }

    /**来电秀视频/图的路径*/
    private static final String CALL_SHOW_MEDIA_PATH = "call_show_media_path";
    /**
     * The path is stored as given; nothing checks that the file exists.
     */
    public static void setCallShowMediaPath(String _path) {
        PreferenceConfig.setKeyValue(CALL_SHOW_MEDIA_PATH,_path);
    }
    public static String getCallShowMediaPath() {
        return PreferenceConfig.getKeyValue(CALL_SHOW_MEDIA_PATH,String.class);
    }


    /**透明背景图片path*/
    private static final String TRANSPARENT_BG = "transparent_bg";
    /**
     * This public key names the entry inside the transparent_bg file; the private TRANSPARENT_BG
     * constant names the file itself.
     */
    public static final String TRANSPARENT_BG_PATH = "transparent_bg_path";

    public static void setTransparentBgPath(String path) {
        Context context = Utils.getApp().getApplicationContext();
        // Writes into the transparent_bg file, which is separate from the transparent_theme file
        // used further down.
        SharedPreferences preference = context.getSharedPreferences(TRANSPARENT_BG,  Context.MODE_MULTI_PROCESS);
        preference.edit().putString(TRANSPARENT_BG_PATH,path).apply();
    }
    public static String getTransparentBgPath() {
        SharedPreferences preference =
                Utils.getApp().getSharedPreferences(TRANSPARENT_BG, Context.MODE_MULTI_PROCESS);
        // Returns null until a path has been set.
        return preference.getString(TRANSPARENT_BG_PATH, null);
    }

    /**VR path*/
    public static final String VR_PATH = "vr_path";
    /**
     * Reads the public VR_PATH key through PreferenceConfig; setVRPath writes the same key.
     */
    public static String getVRPath() {
        return PreferenceConfig.getKeyValue(VR_PATH,String.class);
    }
    public static void setVRPath(String path) {
        PreferenceConfig.setKeyValue(VR_PATH,path);
    }

    /**动态锁屏 path*/
    private static final String SCREEN_LOCK_PATH = "screen_lock_path";
    public static void setScreenLockPath(String path) {
        PreferenceConfig.setKeyValue(SCREEN_LOCK_PATH,path);
    }
    public static String getScreenLockPath() {
        return PreferenceConfig.getKeyValue(SCREEN_LOCK_PATH,String.class);
    }

    /**一种主题下面 锁屏动画是否发声*/
    private static final String SCREEN_LOCK_SOUND = "is_screen_locker_sound_on";
    /**
     * Stored under a different key from the on/off switch below, so the two settings are
     * independent.
     */
    public static void setScreenLockSound(boolean isOpen) {
        PreferenceConfig.setKeyValue(SCREEN_LOCK_SOUND,isOpen);
    }
    public static boolean isScreenLockSoundOn() {
        return PreferenceConfig.getKeyValue(SCREEN_LOCK_SOUND,boolean.class);
    }

    /**动态锁屏开关*/
    private static final String SCREEN_LOCK_ON_OFF = "is_screen_locker_on";
    public static void setScreenLockOnOff(boolean isOpen) {
        PreferenceConfig.setKeyValue(SCREEN_LOCK_ON_OFF,isOpen);
    }
    /**
     * The lock screen on/off switch is a PreferenceConfig boolean, while the media it shows is
     * kept under SCREEN_LOCK_PATH above.
     */
    public static boolean isScreenLockOn() {
        return PreferenceConfig.getKeyValue(SCREEN_LOCK_ON_OFF,boolean.class);
    }

    /**全局透明主题*/
    private static final String TRANSPARENT_THEME = "transparent_theme";
    /**
     * This switch, the QQ/WeChat-only switch, the alpha and the volume all share the
     * transparent_theme file, each under its own entry key.
     */
    public static void setGlobalTransparentBGOnOff(boolean isOpen) {
        Context context = Utils.getApp().getApplicationContext();
        SharedPreferences preference = context.getSharedPreferences(TRANSPARENT_THEME,  Context.MODE_MULTI_PROCESS);
        preference.edit().putBoolean("is_transparent_theme_on",isOpen).apply();
    }
    public static boolean isGlobalTransparentBGOn() {
        SharedPreferences preference =
                Utils.getApp().getSharedPreferences(TRANSPARENT_THEME, Context.MODE_MULTI_PROCESS);
        // Returns false when the switch has never been set.
        return preference.getBoolean("is_transparent_theme_on", false);

    }

    /**关闭视频屏保*/
    private static final String VIDEO_OFF = "is_video_off";
    /**
     * is_video_off is independent of the dynamic wallpaper switch further down, which has its own
     * key.
     */
    public static void setVideoOff(boolean isOpen) {
        PreferenceConfig.setKeyValue(VIDEO_OFF,isOpen);
    }
    public static boolean isVideoOff() {
        return PreferenceConfig.getKeyValue(VIDEO_OFF,boolean.class);
    }

    /**自动省电设置 开关*/
    private static final String POWER_SAVED_ON = "is_power_saved_on";
    /**
     * The power-saving switch is stored as a plain PreferenceConfig boolean.
     */
    public static void setPowerSavedOnOff(boolean isOpen) {
        PreferenceConfig.setKeyValue(POWER_SAVED_ON,isOpen);
    }
    public static boolean isPowerSavedOn() {
        return PreferenceConfig.getKeyValue(POWER_SAVED_ON,boolean.class);
    }

    /**动态壁纸开关*/
    private static final String DYNAMIC_WALLPAPER_ON = "is_close_video_on";
    /**
     * The stored key is is_close_video_on, so this switch reads and writes that entry. Changing
     * the key string would lose any value already saved under the old one.
     */
    public static void setDynamicWallpaperOnOff(boolean isOpen) {
        PreferenceConfig.setKeyValue(DYNAMIC_WALLPAPER_ON,isOpen);
    }
    public static boolean isDynamicWallpaperOn() {
        return PreferenceConfig.getKeyValue(DYNAMIC_WALLPAPER_ON,boolean.class);
    }

    /** 白色透明主题 */
    private static final String WHITE_TRANSPARENT_THEME = "is_white_transparent_theme_alpha";
    /**
     * Unlike the other transparent theme switches, this one is stored through PreferenceConfig
     * rather than in the transparent_theme file.
     */
    public static void setWhiteTransparentTheme(boolean isOpen) {
        PreferenceConfig.setKeyValue(WHITE_TRANSPARENT_THEME,isOpen);
    }

    public static boolean isWhiteTransparentTheme() {
        return PreferenceConfig.getKeyValue(WHITE_TRANSPARENT_THEME,boolean.class);
    }

    /** 设置QQ微信透明 */
    private static final String ONLY_FOR_QQ_WECHAT_TRANSPARENT = "is_only_QQ_Wechat_transparent_theme_alpha";

    /**
     * Reads from the transparent_theme file and returns false when nothing has been stored.
     */
    public static boolean isOnlyQQWeChatTransparentTheme() {
        SharedPreferences preference =
                Utils.getApp().getSharedPreferences(TRANSPARENT_THEME, Context.MODE_MULTI_PROCESS);
        return preference.getBoolean(ONLY_FOR_QQ_WECHAT_TRANSPARENT, false);
    }
    /**
     * Writes to the same transparent_theme file that isGlobalTransparentBGOn reads, but under its
     * own entry, so the two switches do not overwrite each other.
     */
    public static void setOnlyQQWeChatTransparentTheme(boolean isOpen) {
        Context context = Utils.getApp().getApplicationContext();
        SharedPreferences preference = context.getSharedPreferences(TRANSPARENT_THEME,  Context.MODE_MULTI_PROCESS);
        preference.edit().putBoolean(ONLY_FOR_QQ_WECHAT_TRANSPARENT,isOpen).apply();
    }

    /** 全局透明主题透明度 */
    private static final String GLOBAL_TRANSPARENT_THEME = "transparent_theme_alpha";

    public static void setTransparentThemeAlpha(int alpha) {
        Context context = Utils.getApp().getApplicationContext();
        SharedPreferences preference = context.getSharedPreferences(TRANSPARENT_THEME,  Context.MODE_MULTI_PROCESS);
        preference.edit().putInt(GLOBAL_TRANSPARENT_THEME,30).apply();
    }

    public static int getTransparentThemeAlpha() {
        SharedPreferences preference =
                Utils.getApp().getSharedPreferences(TRANSPARENT_THEME, Context.MODE_MULTI_PROCESS);
        // Returns 30 when nothing has been stored under transparent_theme_alpha.
        return preference.getInt(GLOBAL_TRANSPARENT_THEME,30);
    }


    /** 全局透明主题音量 */
    private static final String GLOBAL_TRANSPARENT_VOLUME = "transparent_theme_volume";

    public static void setTransparentThemeVolume(int alpha) {
        Context context = Utils.getApp().getApplicationContext();
        SharedPreferences preference = context.getSharedPreferences(TRANSPARENT_THEME,  Context.MODE_MULTI_PROCESS);
        preference.edit().putInt(GLOBAL_TRANSPARENT_VOLUME,30).apply();
    }

    public static int getTransparentThemeVolume() {
        SharedPreferences preference =
                Utils.getApp().getSharedPreferences(TRANSPARENT_THEME, Context.MODE_MULTI_PROCESS);
        // Returns 0 when nothing has been stored under transparent_theme_volume.
        return preference.getInt(GLOBAL_TRANSPARENT_VOLUME,0);
    }


    /**智能充电提示开关*/
    private static final String HINT_CHARGE_ON_OFF = "hint_charge";
    /**
     * hint_charge is a separate entry from charge_hint_radio below, so the two switches are stored
     * and read independently.
     */
    public static void setHintChargeOnOff(boolean isOn) {
        PreferenceConfig.setKeyValue(HINT_CHARGE_ON_OFF,isOn);
    }
    public static boolean isHintChargeOn() {
        return PreferenceConfig.getKeyValue(HINT_CHARGE_ON_OFF,boolean.class);
    }

    /**充电提示开关*/
    private static final String CHARGE_HINT_ON_OFF = "charge_hint_radio";
    public static void setChargeHintOnOff(boolean isOn) {
        PreferenceConfig.setKeyValue(CHARGE_HINT_ON_OFF,isOn);
    }
    /**
     * The charge and outage hint switches use separate keys, and each pairs with its own music
     * path near the top of the class.
     */
    public static boolean isChargeHintOn() {
        return PreferenceConfig.getKeyValue(CHARGE_HINT_ON_OFF,boolean.class);
    }

    /**断电提示开关*/
    private static final String OUTAGE_HINT_ON_OFF = "outage_hint_radio";
    public static void setOutageHintOnOff(boolean isOn) {
        PreferenceConfig.setKeyValue(OUTAGE_HINT_ON_OFF,isOn);
    }
    public static boolean isOutageHintOn() {
        return PreferenceConfig.getKeyValue(OUTAGE_HINT_ON_OFF,boolean.class);
    }

    /**实况壁纸开关*/
    private static final String LIVE_ACTION_ON_OFF = "live_action";
    /**
     * The live and VR wallpaper switches are plain PreferenceConfig booleans; the VR file path
     * itself is kept under VR_PATH.
     */
    public static void setLiveActionOnOff(boolean isOn) {
        PreferenceConfig.setKeyValue(LIVE_ACTION_ON_OFF,isOn);
    }
    public static boolean isLiveActionOn() {
        return PreferenceConfig.getKeyValue(LIVE_ACTION_ON_OFF,boolean.class);
    }

    /**vr壁纸开关*/
    private static final String VR_WALLPAPER_ON_OFF = "vr_wallpaper";
    public static void setVrWallpaperOnOff(boolean isOn) {
        PreferenceConfig.setKeyValue(VR_WALLPAPER_ON_OFF,isOn);
    }
    public static boolean isVrWallpaperOn() {
        return PreferenceConfig.getKeyValue(VR_WALLPAPER_ON_OFF,boolean.class);
    }


    /**小帮助是否需要提示*/
    private static final String HINT_HELP = "help_hint";
    public static void setHelpNoHintOn(boolean on) {
        PreferenceConfig.setKeyValue(HINT_HELP,on);
    }
    public static boolean isHelpNoHintOn() {
        return PreferenceConfig.getKeyValue(HINT_HELP,boolean.class);
    }

    /**热门动态列表id*/
    private static final String HOT_DYNAMIC_WALLPAPER_LIST_ID = "hot_dynamic_wallpaper_list_idfalse";
    /**
     * Each of the four list-id keys is stored exactly as written, and each getter and setter pair
     * shares one key. Changing a key string would leave the id stored under the old one behind.
     */
    public static String getHotDynamicWallpaperListId() {
        return PreferenceConfig.getKeyValue(HOT_DYNAMIC_WALLPAPER_LIST_ID,String.class);
    }
    public static void setHotDynamicWallpaperListId(String id) {
        PreferenceConfig.setKeyValue(HOT_DYNAMIC_WALLPAPER_LIST_ID,id);
    }
    /**最新动态列表id*/
    private static final String NEW_DYNAMIC_WALLPAPER_LIST_ID = "new_dynamic_wallpaper_list_idfalse";
    public static String getNewDynamicWallpaperListId() {
        return PreferenceConfig.getKeyValue(NEW_DYNAMIC_WALLPAPER_LIST_ID,String.class);
    }
    public static void setNewDynamicWallpaperListId(String id) {
        PreferenceConfig.setKeyValue(NEW_DYNAMIC_WALLPAPER_LIST_ID,id);
    }
    /**热门静态列表id*/
    private static final String HOT_STATIC_WALLPAPER_LIST_ID = "hot_static_wallpaper_list_idfalse";
    public static String getHotStaticWallpaperListId() {
        return PreferenceConfig.getKeyValue(HOT_STATIC_WALLPAPER_LIST_ID,String.class);
    }
    public static void setHotStaticWallpaperListId(String id) {
        PreferenceConfig.setKeyValue(HOT_STATIC_WALLPAPER_LIST_ID,id);
    }
    /**最新静态列表id*/
    private static final String NEW_STATIC_WALLPAPER_LIST_ID = "new_static_wallpaper_list_idfalse";
    public static String getNewStaticWallpaperListId() {
        return PreferenceConfig.getKeyValue(NEW_STATIC_WALLPAPER_LIST_ID,String.class);
    }
    public static void setNewStaticWallpaperListId(String id) {
        PreferenceConfig.setKeyValue(NEW_STATIC_WALLPAPER_LIST_ID,id);
    }
}
