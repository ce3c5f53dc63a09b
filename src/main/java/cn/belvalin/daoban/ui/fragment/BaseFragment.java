/*
 * Gives fragments a fixed setup sequence and shortcuts for starting activities. onCreateView
 * inflates the layout a subclass names through getLayoutId. onViewCreated then stores the host
 * activity and saved state and calls initView, initData and initEvent before the superclass call.
 * The navigation helpers build explicit intents from the stored activity, so they work only after
 * onViewCreated has run.
 */
package cn.belvalin.daoban.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {
    /**
     * The bundle given to onViewCreated, null on a first creation, kept so subclasses can read it
     * inside the init hooks.
     */
    protected Bundle savedInstanceState;
    /**
     * Host activity captured in onViewCreated; it is null before that callback, and the navigation
     * and padding helpers all depend on it.
     */
    protected FragmentActivity mContext;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        this.savedInstanceState = savedInstanceState;
        // Views are bound first, so initData and initEvent can use the fields that initView has
        // set.
        initView(view);
        initData();
        initEvent();
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置布局 id
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View
     * @param view
     */
    protected abstract  void initView(View view);

    /**
     * 初始化数据
     */
    protected  abstract void initData();

    /**
     * 初始化事件
     */
    protected  abstract  void initEvent();

    /**
     * 跳转页面
     *
     * @param clz 所跳转的目的Activity类
     */
    protected void readyGo(Class<?> clz) {
        // A null bundle means the intent carries no extras.
        readyGo(clz, null);
    }

    /**
     * 跳转页面
     *
     * @param clz    所跳转的目的Activity类
     * @param bundle 跳转所携带的信息
     */
    protected void readyGo(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(mContext, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 跳转页面并结束掉当前页面
     *
     * @param clz
     */
    protected void readyGoThenKill(Class<?> clz) {
        readyGoThenKill(clz, null);
    }

    /**
     * 跳转页面并结束掉当前页面
     *
     * @param clz
     * @param bundle
     */
    protected void readyGoThenKill(Class<?> clz, Bundle bundle) {
        readyGo(clz, bundle);
        // The new screen is started while the host is still alive, then the whole host activity
        // finishes, not only this fragment.
        mContext.finish();
    }
    /**
     * 跳转页面并接收返回值
     *
     * @param clz
     * @param requestCode
     */
    protected void readyGoForResult(Class<?> clz, int requestCode) {
        Intent intent = new Intent(mContext, clz);
        // The result comes back through this fragment's onActivityResult under the same
        // requestCode.
        startActivityForResult(intent, requestCode);
    }
    /**
     * 跳转页面并接受返回值
     *
     * @param clz
     * @param requestCode
     * @param bundle
     */
    protected void readyGoForResult(Class<?> clz, int requestCode,
                                    Bundle bundle) {
        Intent intent = new Intent(mContext, clz);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 将顶部内边距设为状态栏高度
     * @param view
     */
    public void setBarPadding(View view) {
        // Only the top padding is replaced; left, right and bottom keep their current values, and
        // a missing dimension makes the top padding 0.
        view.setPadding(view.getPaddingLeft(), getStatusBarHeight(mContext),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    private static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int result = 0;
        // getIdentifier returns 0 when the framework has no such dimension, so the result then
        // stays 0.
        int resourceId = res.getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            // Converted to whole pixels for the current screen density.
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
