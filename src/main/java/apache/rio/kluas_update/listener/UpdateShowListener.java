/*
 * Callback that receives a boolean flag and a description text to show an update dialog.
 */
package apache.rio.kluas_update.listener;

public interface UpdateShowListener {
    void showUpdateDialog(boolean verisonOk, String desc);
}
