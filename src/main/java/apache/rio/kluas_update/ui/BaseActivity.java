/*
 * Base activity that subclasses fill in through the abstract layout, view, data and listener
 * hooks. onCreate sets the layout, registers a weak reference in ActivityMgr, applies the status
 * bar style, calls initView, and then checks runtime permissions. initData and initListener run
 * only through onGranted: at once when nothing is missing, or after the permission dialog grants
 * every requested permission. onDestroy unbinds any view binding and unregisters the reference.
 */
package apache.rio.kluas_update.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.github.zackratos.ultimatebar.UltimateBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

	protected BaseActivity mContext;
	private WeakReference<Activity> mWeakReference;
	private static final int REQUEST_CODE_PERMISSION = 1001;
	protected Unbinder unbinder;
	private long mTimeStamp = 0;
	/**
	 * When true, onCreate skips the permission check, so the base class never calls initData or
	 * initListener.
	 */
	protected boolean showYingyongbap = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		//绑定布局
		setContentView(getLayoutId());
		//添加到堆栈
		mWeakReference = new WeakReference<>(this);
		ActivityMgr.add(mWeakReference);
		setImmersionBar();
		//初始化view
		initView(savedInstanceState);
		if (!showYingyongbap) {
			//检查权限
			String[] permissionList = initPermissionList();
			requestRuntimePermission();
		}
	}

	protected void setImmersionBar() {
		UltimateBar.Companion.with(this)
				.statusDark(true)
				.statusDrawable2(null)
				.applyNavigation(false)
				.navigationDark(false)
				.navigationDrawable2(null)
				.create()
				.immersionBar();
	}

	//获取布局
	protected abstract int getLayoutId();

	//初始化控件
	protected abstract void initView(Bundle savedInstanceState);

	//初始化数据
	protected abstract void initData();
	//初始化监听
	protected abstract void initListener();

	//设置设备权限
	protected String[] initPermissionList() {
		// The default empty array makes requestRuntimePermission call onGranted at once.
		return new String[0];
	}

	protected void onGranted() {
		initData();
		initListener();
	}

	//请求权限后回调的方法
//参数： requestCode  是我们自己定义的权限请求码
//参数： premissions  是我们请求的权限名称数组
//参数： grantResults 是我们在弹出页面后是否允许权限的标识数组，数组的长度对应的是权限名称数组的长度，数组的数据0表示允许权限，-1表示我们点击了禁止权限

	//检查权限
	protected void requestRuntimePermission() {
		String[] permissionList = initPermissionList();
		// A null or empty list counts as nothing to request, so initData and initListener run
		// synchronously inside onCreate, after initView.
		if (permissionList == null || permissionList.length == 0) {
			onGranted();
			return;
		}
		List<String> permissions = new ArrayList<>();
		for (String s : permissionList) {
			// Only permissions not yet granted are requested; if all are already granted,
			// onGranted runs at once.
			if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(s);
			}
		}
		if (!permissions.isEmpty()) {
			// The answer arrives later in onRequestPermissionsResult, and initData and
			// initListener wait until then.
			ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_CODE_PERMISSION);
		} else {
			onGranted();
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		requestPermissionResult(requestCode, permissions, grantResults);
	}

	//检测权限结果
	protected void requestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Other request codes and an empty result array, as when the request is interrupted, are
		// ignored, so neither onGranted nor onDenied fires.
		if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0) {
			List<String> deniedList = new ArrayList<>();
			// The two arrays are parallel: grantResults[i] belongs to permissions[i]. If two were
			// requested and one was refused, onDenied gets that one name and initData is not
			// called.
			for (int i = 0; i < grantResults.length; i++) {
				int grantResult = grantResults[i];
				String permission = permissions[i];
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					deniedList.add(permission);
				}
			}
			if (deniedList.isEmpty()) {
				onGranted();
			} else {
				onDenied(deniedList);
			}
		}
	}

	//拒绝添加权限
	protected void onDenied(@NonNull List<String> permissions) {
	}

	protected void readyGo(Class<?> target) {
		readyGo(target, null);
	}

	protected void readyGo(Class<?> target, Bundle bundle) {
		Intent intent = new Intent(this, target);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	protected void readyGoThenKill(Class<?> target) {
		readyGoThenKill(target, null);
	}

	protected void readyGoThenKill(Class<?> target, Bundle bundle) {
		readyGo(target, bundle);
		// finish runs after startActivity, so this screen closes once the target has been started.
		finish();
	}

	protected void readyGoForResult(Class<?> target, int requestCode) {
		Intent intent = new Intent(this, target);
		startActivityForResult(intent, requestCode);
	}

	protected void readyGoForResult(Class<?> target, int requestCode, Bundle bundle) {
		Intent intent = new Intent(this, target);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The base class never assigns unbinder; subclasses set it, so it may be null here.
		if (unbinder != null) {
			unbinder.unbind();
		}
		// Unregisters the same reference object that onCreate added.
		ActivityMgr.remove(mWeakReference);
	}
}
