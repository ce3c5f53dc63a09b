/*
 * Holds the string constants the update code shares: keys for the Bundle passed to the download
 * screen, request parameter names, and two server path suffixes.
 */
package apache.rio.kluas_update;

public class UpdateConfig {
    /**
     * UpdateManager.updateApp uses these names as Bundle extra keys, so the screen that reads them
     * must use the same constants.
     */
    public final static String AppUrl = "AppUrl";
    public final static String Version = "Version";
    public final static String VersionCode = "VersionCode";
    public final static String Description = "Description";
    public final static String VersionTime = "VersionTime";

    public final static String SUF_UPDATE = "/Browser/AppData/GetNewapk";
    public final static String SUF_LOG = "/Browser/AppApi/RunLog_Code";

    /**
     * Keys of the request map built in UpdateManager.checkUpdate, carrying the package name and
     * the caller-supplied channel.
     */
    public final static String APP_NAME = "appname";
    public final static String APP_CHANNEL = "channel";

    public final static String APP_MARKETS = "markets";
    /**
     * Also reused by updateApp as the Bundle key for the package checksum.
     */
    public final static String APP_MD5 = "md5";
    public final static String APP_CODE = "code";
    public final static String APP_ENTITY = "stringEntity";

    public final static String App_secrect_key = "YOUR_APP_SECRET_KEY";

    public UpdateConfig() {
    }
}
