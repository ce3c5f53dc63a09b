/*
 * Static registry of weak references to open activities, so all of them can be finished at once
 * without the list itself keeping them in memory.
 */
package apache.rio.kluas_update.ui;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityMgr {

	private static final String TAG = ActivityMgr.class.getSimpleName();
	private static List<WeakReference<Activity>> mActivitys = new ArrayList<>();

	/**
	 * 获取当前Activity数量
	 */
	public static int size() {
		return mActivitys.size();
	}

	/**
	 * 为堆栈设置activity
	 */
	public static void add(WeakReference<Activity> context) {
		mActivitys.add(context);
	}

	/**
	 * 移除堆栈中的activity
	 */
	public static void remove(WeakReference<Activity> context) {
		// WeakReference does not override equals, so removal matches by identity: the same
		// reference object given to add must be passed here.
		mActivitys.remove(context);
	}

	/**
	 * 结束所有Activity
	 */
	public static void finishAll() {
		if (mActivitys.isEmpty())
			return;
		for (WeakReference<Activity> weakReference : mActivitys) {
			if (weakReference == null)
				continue;
			Activity activity = weakReference.get();
			// Skips activities already collected or already finishing, so finish is called at most
			// once on each.
			if (activity == null || activity.isFinishing())
				continue;
			activity.finish();
		}
		// Clears the list after the loop, because changing it while iterating would throw.
		mActivitys.clear();
	}
}
