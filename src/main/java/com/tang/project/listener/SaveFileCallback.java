/*
 * Outcome callback for a save: file path and field name on success, cause text on failure.
 */
package com.tang.project.listener;

public interface SaveFileCallback {
    void onSuccess(String filePath, String fieldName);

    void onFailed(String cause);
}
