package apache.rio.kluas_update.listener;

/**
 * Progress and result of an update package download.
 */
public interface UpdateListener {

    void onGoMain();

    void inProgress(int progress);

    /**
     * path is the location of the downloaded package, and err is a readable failure message.
     */
    void onSuccess(String path);

    void onFailed(String err);
}
