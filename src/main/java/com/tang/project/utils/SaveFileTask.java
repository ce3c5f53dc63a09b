/*
 * Copies one file to a new path on a background thread and reports the result on the UI thread.
 * execute takes the source path and then the destination path. doInBackground checks the source,
 * creates the destination's parent folders, copies the bytes and records any error text in
 * errorMsg, which onPostExecute passes to the callback on failure.
 */
package com.tang.project.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.tang.project.listener.SaveFileCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 拷贝文件任务
 **/
public class SaveFileTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Positions of the two paths in the execute arguments.
     */
    private static final int SOURCE = 0;
    private static final int DEST = 1;
    private SaveFileCallback callback;
    private String errorMsg;
    private String srcPath;
    private String savePath;

    public SaveFileTask(SaveFileCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... str) {
        boolean result = false;
        // These reads come before the try, so execute must be given at least two strings.
        srcPath = str[SOURCE];
        savePath = str[DEST];

        try {
            if (TextUtils.isEmpty(srcPath)) {
                errorMsg = "copyFile:  oldFile path is empty.";
                Log.e("--SaveFileTask--", "copyFile:  oldFile path is empty.");
                return result;
            }
            if (TextUtils.isEmpty(savePath)) {
                errorMsg = "copyFile:  saveFile path is empty.";
                Log.e("--SaveFileTask--", "copyFile:  saveFile path is empty.");
                return result;
            }
            File srcFile = new File(srcPath);
            if (!srcFile.exists()) {
                errorMsg = "copyFile:  oldFile not exist.";
                Log.e("--SaveFileTask--", "copyFile:  oldFile not exist.");
                return false;
            }
            if (!srcFile.isFile()) {
                errorMsg = "copyFile:  oldFile not file.";
                Log.e("--SaveFileTask--", "copyFile:  oldFile not file.");
                return false;
            }
            if (!srcFile.canRead()) {
                errorMsg = "copyFile:  oldFile cannot read.";
                Log.e("--SaveFileTask--", "copyFile:  oldFile cannot read.");
                return false;
            }
            File saveFile = new File(savePath);
            File parentFile = saveFile.getParentFile();//创建一个父级文件file夹结构
            if (!parentFile.exists()) { //检查父级目录是否存在，不存在则创建
                parentFile.mkdirs();
            }

            FileInputStream fileInputStream = new FileInputStream(srcPath);
            // FileOutputStream replaces any existing file at savePath.
            FileOutputStream fileOutputStream = new FileOutputStream(savePath);
            byte[] buffers = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((length = fileInputStream.read(buffers)) != -1) {
                fileOutputStream.write(buffers, 0, length);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg = e.getMessage();
            Log.e("--SaveFileTask--", "error :" + errorMsg);
            return false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // With a null callback, the result is not reported anywhere.
        if (callback != null) {
            if (success) {
                callback.onSuccess(srcPath, savePath);
            } else {
                callback.onFailed(errorMsg);
            }
        }
    }
}
