package apache.rio.kluas_update.utils;

/**
 * The intent actions of the screens the update module returns to.
 */
public class ActivityConfig {

    /**
     * A screen is reached only if its intent filter declares this same action string.
     */
    public static final String GUIDE = "apache.rio.kluas_update.action.GUIDE";
    public static final String MAIN = "apache.rio.kluas_update.action.MAIN";
}
