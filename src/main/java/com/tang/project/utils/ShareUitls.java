/*
 * Opens the system share chooser for a single media file, given either a file path or a URI
 * string.
 */
package com.tang.project.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;

public class ShareUitls {
    //分享媒体文件
    public static void shareMediaFile(Context context, String filePath, String chooserTitle, String mime){
        Uri shareUri;
        // Text starting with android is parsed as a URI unchanged. Anything else must be an
        // existing file, which is converted with FileUtils.getUri; otherwise a short toast shows
        // and nothing is shared.
        if(!filePath.startsWith("android")){
            File shareFile = new File(filePath);
            if(!shareFile.exists()){
                Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            shareUri = FileUtils.getUri(context, shareFile);
        }else{
            LogUtils.d("aaa dev filePath: " + filePath);
            shareUri = Uri.parse(filePath);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.setType(mime);
        // From API 24 the receiving app needs read permission on the URI, which this flag grants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }
}
