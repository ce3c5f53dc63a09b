package apache.rio.kluas_update.bean;

/**
 * The update server's answer to an app-use log upload.
 */
public class LogBean<T> {
}
