/*
 * Runs the update screen, which fetches a new APK and hands it to the installer. initView prepares
 * the views, and initData reads the version, description, download URL and MD5 from the intent
 * extras. Once permissions are granted, doNet either reuses a cached APK whose MD5 matches or
 * downloads a fresh one into the cache directory, showing percent progress. A failed download, an
 * MD5 mismatch, denied permissions or a failed install all finish the activity. After a successful
 * install launch, onResume closes the screen when the user comes back.
 */
package apache.rio.kluas_update.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import apache.rio.kluas_update.R;
import apache.rio.kluas_update.listener.UpdateListener;
import apache.rio.kluas_update.net.AppHttpReq;
import apache.rio.kluas_update.utils.ActivityConfig;
import apache.rio.kluas_update.utils.ApplicationUtil;

import com.tang.project.utils.SPUtils;

import java.io.File;
import java.util.List;

public class DownloadActivity extends BaseActivity {
    private TextView mTvInfo;
    private TextView mTvProgress;
    private TextView mTvVersion;
    private Context mContext;
    private String mUrl;
    private String mMd5;
    private String mMarkets;
    private TextView mTvDec;
    private ProgressBar xhuProgressbar;
    private String mApkName;
    private static final String TAG = DownloadActivity.class.getSimpleName();
    private boolean outApp = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mTvInfo = findViewById(R.id.it_notify);
        mTvProgress = findViewById(R.id.it_progress);
        mTvVersion = findViewById(R.id.it_verison);
        mTvDec = findViewById(R.id.it_dec);
        xhuProgressbar = findViewById(R.id.it_progressbar);
        mContext = this;
        mTvInfo.setText("正在下载应用，请稍等...");
        // Progress arrives as a percentage and is shown with a "%" suffix, so the bar runs from 0
        // to 100.
        xhuProgressbar.setMax(100);
        xhuProgressbar.setProgress(0);
        xhuProgressbar.setVisibility(View.GONE);
    }

    @Override
    protected String[] initPermissionList() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
    }

    @Override
    protected void onGranted() {
        super.onGranted();
        doNet();
    }

    @Override
    protected void onDenied(@NonNull List<String> permissions) {
        super.onDenied(permissions);
        // When permissions are denied, no download starts and the screen closes.
        finish();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Without extras the URL and MD5 fields stay null, while doNet and requestDownload rely on
        // mUrl being set here.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String version = bundle.getString("Version");
            String desription = bundle.getString("Description");
            String url = bundle.getString("AppUrl");
            mMd5 = bundle.getString("md5");
            mMarkets = bundle.getString("markets");
            mTvVersion.setText(version);
            mTvDec.setText(desription);
            mUrl = url;
            mApkName = url.substring(url.lastIndexOf("/"));
        }
    }

    @Override
    protected void initListener() {
    }

    private void doNet() {
        //优先保存在外存
        String path = mContext.getExternalCacheDir() == null ? mContext.getCacheDir().getPath() : mContext.getExternalCacheDir().getPath();
        // The URL's last segment, including its slash, is appended to the directory, so a cache
        // dir ".../cache" with the example above gives ".../cache/app.apk".
        String filePathName = path + mUrl.substring(mUrl.lastIndexOf("/"));
        File file = new File(filePathName);
        Log.d(TAG, "download file path :" + filePathName);
        Log.d(TAG, "download file dir :" + path);
        Log.d(TAG, "download file md5 :" + mMd5);
        // A cached file is reused only when its MD5 matches the expected value; otherwise it is
        // removed and downloaded again.
        if (file.exists() && ApplicationUtil.checkFileMd5(file, mMd5)) {
            // 已经下载，直接安装
            Log.d(TAG, "go tryInstallAPk");
            tryInstallAPk(filePathName);
        } else {
            //md5不匹配则删除旧的apk文件
            if (file.exists()) {
                file.delete();
            }
            //发起网络请求，下载最新版本apk
            requestDownload(path);
        }
    }

    private void requestDownload(String path) {
        // The listener reports progress, then either the saved file path on success or an error
        // string on failure.
        AppHttpReq.doDownload(mUrl, path, new UpdateListener() {

            @Override
            public void onGoMain() {
                finish();
            }

            @Override
            public void inProgress(int progress) {
                // Progress callbacks may arrive off the main thread, so view updates are posted to
                // the UI thread.
                runOnUiThread(() -> {
                    mTvProgress.setText(progress + "%");
                    xhuProgressbar.setVisibility(View.VISIBLE);
                    xhuProgressbar.setProgress(progress);
                });
            }

            @Override
            public void onSuccess(String path) {
                Log.d(TAG, "download success !");
                mTvProgress.setText("下载完成!");
                // The downloaded file is checked against the expected MD5 again, and a mismatch
                // closes the screen without installing.
                if (ApplicationUtil.checkFileMd5(path, mMd5)) {
                    tryInstallAPk(path);
                } else {
                    finish();
                }
            }

            @Override
            public void onFailed(String err) {
                Log.e(TAG, "download error :" + err);
                Log.d(TAG, "download error,url :" + mUrl);
                finish();
            }
        });
    }

    //文件下载完成，提取apk安装
    private void tryInstallAPk(String path) {
        // installApk reports whether the installer could be started. On true, outApp is set so
        // that returning to this screen closes it.
        boolean success = ApplicationUtil.installApk(mContext, path);
        if (!success) {
            Log.e(TAG, "install ok !");
            finish();
        } else {
            outApp = true;
        }
    }

    /**
     * 做该设备第一次启动操作
     */
    private void goMainActivity() {
        new Handler().postDelayed(() -> {
            // "is_first" defaults to true, so a device with no stored value goes to the guide
            // screen, and others go to the main screen after the one-second delay.
            boolean isFirst = (boolean) SPUtils.get(this, "is_first", true);
            if (isFirst) {
                readyGoThenKill(ActivityConfig.GUIDE);
            } else {
                startActivity();
            }
        }, 1000L);
    }

    private void startActivity() {
        readyGoThenKill(ActivityConfig.MAIN);
    }

    /**
     * The target is picked by intent action, not by class. If nothing handles the action, the
     * exception is caught and this activity still finishes.
     */
    public void readyGoThenKill(String apiAction) {
        Log.d(TAG, "this pkg ;" + getPackageName());
        Intent intent = new Intent(apiAction);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() called");
        // The flag is cleared after finish so that a later resume does not act on it again.
        if (outApp) {
            finish();
            outApp = false;
        }
    }
}
