/*
 * Asks a server whether a newer build exists and then opens DownloadActivity, leaves the prompt to
 * a listener, or does nothing. checkUpdate sends the package name and channel through AppHttpReq,
 * and the asynchronous onNext caches the returned AppBean in updateBean. startManualUpdate later
 * reads that cache, so it does nothing until a successful response with data has arrived. Both
 * download paths end in updateApp, which copies the bean's fields into a Bundle and starts the
 * activity from the held Activity.
 */
package apache.rio.kluas_update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import apache.rio.kluas_update.bean.AppBean;
import apache.rio.kluas_update.bean.DataModel;
import apache.rio.kluas_update.listener.UpdateShowListener;
import apache.rio.kluas_update.net.AppHttpReq;
import apache.rio.kluas_update.retrofit.UpdateObserver;
import apache.rio.kluas_update.ui.DownloadActivity;
import apache.rio.kluas_update.utils.ApplicationUtil;
import apache.rio.kluas_update.utils.Lg;

import com.dorbefen.utils.PackageUtil;

import java.util.HashMap;

public class UpdateManager {
    /**
     * The Activity used both as the Intent context and to launch the download screen.
     */
    private Activity alive;
    /**
     * When true, the listener is also told when no newer version exists, through
     * showUpdateDialog(false, ...).
     */
    private boolean isForeground;
    private AppBean updateBean;
    private UpdateShowListener listener;

    public UpdateManager(Activity alive) {
        // Sets no listener and leaves isForeground false, so from here only a forced update
        // (IsUpdate "1") has any visible effect.
        this(alive, false, null);
    }

    public UpdateManager(Activity alive, boolean isForeground, UpdateShowListener listener) {
        this.alive = alive;
        this.isForeground = isForeground;
        this.listener = listener;
    }

    public void checkUpdate(Context context, final String channel) {
        Lg.d("checkUpdate !");
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put(UpdateConfig.APP_NAME, PackageUtil.getInstance().getPackageName());
        mapParams.put(UpdateConfig.APP_CHANNEL, channel);

        AppHttpReq.getUpdateVerison(mapParams, new UpdateObserver<DataModel<AppBean>>() {

            @Override
            public void onNext(DataModel<AppBean> resBean) {
                if (!resBean.isSuccess()) return;
                // Cached before the version check, so startManualUpdate can use it even when no
                // prompt is shown. A success response with null data resets it to null.
                updateBean = resBean.getData();
                if (updateBean == null) return;
                int verisonCode = updateBean.getVersionCode();
                int curVersion = PackageUtil.getInstance().getVersionCode();
                Lg.d("verisonCode :" + verisonCode + ",curVersion : " + curVersion);
                // Strictly greater: a remote code of 12 against an installed 12 takes the else
                // branch and is treated as up to date.
                if (verisonCode > curVersion) {
                    String isupdate = updateBean.getIsUpdate();
                    String isOut = updateBean.getIsOut();
                    Lg.d("isupdate :" + isupdate + ",isOut : " + isOut);
                    // An IsOut of "1" returns before any prompt or download, but updateBean stays
                    // cached for startManualUpdate.
                    if ("1".equalsIgnoreCase(isOut)) {
                        //只能手动
                        return;
                    }
                    // Only "1" forces the download. Any other value, including "2" and null,
                    // reaches the listener with true.
                    if ("1".equalsIgnoreCase(isupdate)) {
                        //强制更新
                        updateApp(updateBean);
                    } else {
                        //非强制更新，交给监听器提示
                        if (listener != null) {
                            listener.showUpdateDialog(true, updateBean.getDescription());
                        }
                    }
                } else {
                    if (isForeground && listener != null) {
                        listener.showUpdateDialog(false, updateBean.getDescription());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Lg.e("update e: :" + e.getMessage());
            }
        });
    }

    /**
     * 手动更新App
     */
    public void startManualUpdate() {
        if (updateBean == null) return;
        // "2" sends the user to a market with the raw MarketPackages string. Every other value,
        // including null, downloads directly through updateApp.
        if ("2".equalsIgnoreCase(updateBean.getIsUpdate())) {
            ApplicationUtil.downloadFromMarket(alive, updateBean.getMarketPackages());
        } else {
            updateApp(updateBean);
        }
    }

    private void updateApp(AppBean updateBean) {
        // A null or empty AppUrl returns without starting anything.
        if (TextUtils.isEmpty(updateBean.getAppUrl())) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(UpdateConfig.Version, updateBean.getVersion());
        bundle.putString(UpdateConfig.Description, updateBean.getDescription());
        bundle.putString(UpdateConfig.AppUrl, updateBean.getAppUrl());
        bundle.putString(UpdateConfig.VersionTime, updateBean.getVersionTime());
        bundle.putString(UpdateConfig.APP_MD5, updateBean.getMd5());
        Lg.d("go download");
        readyGo(DownloadActivity.class, bundle);
    }

    private void readyGo(Class<?> clazz, Bundle bundle) {
        // Built on the held Activity, so that Activity must still be valid when the response
        // arrives.
        Intent intent = new Intent(alive, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        alive.startActivity(intent);
    }

}
