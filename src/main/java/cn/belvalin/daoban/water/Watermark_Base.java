/*
 * Abstract draggable watermark container. Construction inflates the subclass layout into this
 * view, calls initView, then requests fine and coarse location permission and runs the setLocation
 * hook once permission is granted. onMeasure records the parent size and places the watermark at
 * the bottom left the first time, or moves it when the parent height changes. onLayout pushes the
 * watermark back inside the parent after it grows. onTouchEvent drags it within the same parent
 * bounds and turns a near-stationary tap into a click, while subclasses supply the layout and
 * views and read weather and temperature through the getters.
 */
package cn.belvalin.daoban.water;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import cn.belvalin.daoban.custom.MyConstants;

import com.green.mainlibrary.retrofit.base.BaseObserver;
import com.green.mainlibrary.retrofit.http.RetrofitFactory_amap;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * * 描述：水印基类 
 */
public abstract class Watermark_Base extends RelativeLayout {
    /**
     * Raw screen coordinates of the previous touch event, used to compute each move step.
     */
    float lastX = 0, lastY = 0;
    /**
     * Raw coordinates where the current gesture went down, compared on release to detect a tap.
     */
    float lastX_old = 0, lastY_old = 0;

    protected Context mContext;
    /**
     * Parent size captured in onMeasure, used as the drag bounds and by onLayout.
     */
    private int mParentWidth;
    private int mParentHeight;
    protected String weatherStr = "";
    protected String temp = "";
    protected String locationStr;
    private boolean isFirstGet = true;
    String stringAndroidId = "";

    protected boolean isFirstRefresh = true;

    public Watermark_Base(Context context) {
        this(context, null);
    }

    public Watermark_Base(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Watermark_Base(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(getLayoutId(), this);
        initView(view);

        // The cast requires the context to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        RxPermissions rxPermission = new RxPermissions(((FragmentActivity) mContext));
        rxPermission.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean isGrand) {
                        if (isGrand) {
                            try {
                                // Exceptions from the subclass hook are caught and printed, so
                                // they never reach the observer.
                                setLocation();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private int lastHeight = 0; //上次布局时的高度
    private int lastWidth = 0; //上次布局时的宽度

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    /**
     * Hook run after the location permission request is granted; it does nothing unless
     * overridden.
     */
    protected void setLocation() throws Exception {

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Growth is undone by the size difference. A watermark that grows from 100 to 140 px tall
        // moves up 40 px, and horizontally it moves left by its growth less 10 px.
        if (changed) { //当控件尺寸发生变化时，判断是否会超出父类边界，是则移到边界内
            if (getTranslationY() + getHeight() > mParentHeight) {
                setTranslationY(getTranslationY() - getHeight() + lastHeight);
            }
            if (getTranslationX() + getWidth() > mParentWidth) {
                setTranslationX(getTranslationX() - getWidth() + lastWidth +10);
            }
        }
        // Stored on every layout so the next size change can be measured against it.
        lastHeight = getHeight();
        lastWidth = getWidth();
    }

    private int oldParentHeight = 0; //上次测量时父控件的高度

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup viewGroup = ((ViewGroup) getParent());
        if (viewGroup != null) {
            // Parent size as of its last layout, read from the parent rather than from the measure
            // specs.
            mParentWidth = viewGroup.getWidth();
            mParentHeight = viewGroup.getHeight();
            // oldParentHeight of 0 marks the first measurement that has a parent.
            if (oldParentHeight == mParentHeight || oldParentHeight == 0) { //父控件高度不变或初次测量
                if (oldParentHeight == 0) { //初次测量时将水印放到左下角
                    setY(mParentHeight - getHeight());
                    setX(0);
                }
            } else { //父控件高度变化，可能是屏幕旋转导致的，此时要将水印安放在相应的位置
                Log.d("Watermark_Base", "oldParentHeight:" + oldParentHeight);
                Log.d("Watermark_Base", "mParentHeight:" + mParentHeight);
                Log.d("Watermark_Base", "mParentWidth:" + mParentWidth);
                Log.d("Watermark_Base", "getHeight:" + getHeight());
                // In the lower half the gap to the bottom is kept: in a 1920 px parent, a 200 px
                // watermark at y 1600 has a 120 px gap, so a 1080 px parent gives y = 1080-200-120
                // = 760. In the upper half y is scaled, so y 300 becomes 300*1080/1920 = 168.75.
                if (getY() + getHeight() / 2.0F > oldParentHeight / 2.0F) { //屏幕下半部分，保持与底部的距离
                    setY(mParentHeight - getHeight() - (oldParentHeight - getHeight() - getY()));
                } else {
                    setY(getY() * mParentHeight / oldParentHeight);
                }
            }
            oldParentHeight = mParentHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int dx, dy;
        //设置拖动范围
        int disWidth = this.mParentWidth;
        int disHeight = this.mParentHeight;
        // Returning true for every action keeps the whole gesture delivered to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();//获取触摸事件触摸位置的原始X坐标
                lastY = (int) event.getRawY();

                lastX_old = (int) event.getRawX();
                lastY_old = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:

                // Move step since the previous event, truncated to whole pixels.
                dx = (int) event.getRawX() - (int) lastX;
                dy = (int) event.getRawY() - (int) lastY;

                float left = getX() + dx;
                float top = getY() + dy;
                float right = getX() + getRight() + dx;
                float bottom = getY() + getHeight() + dy;

                //下面判断移动是否超出父控件，超出则该方向不移动
                int moveX = (left > 0 && right < disWidth) ? dx : 0;
                int moveY = (top > 0 && bottom < disHeight) ? dy : 0;

                setTranslationX(getTranslationX() + moveX);
                setTranslationY(getTranslationY() + moveY);

                // Updated even when movement was blocked, so a blocked step is never applied
                // later.
                lastX = (int) event.getRawX();//getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getRawX();
                int upY = (int) event.getRawY();
                // A release within 3 px of the down point on both axes counts as a click.
                if (Math.abs(upX - lastX_old) < 3 && Math.abs(upY - lastY_old) < 3) { //移动距离很小时判定为单击
                    performClick();
                }
                lastX_old = upX;
                lastY_old = upY;
                break;
        }
        return true;
    }

    private void getWeather(String locationStr) {
        // Requests weather for the location string with the stored key on the IO scheduler;
        // subscribe() is given no observer.
        RetrofitFactory_amap.getInstence().create(APIFunctions.class).getWeather(locationStr, MyConstants.WeatherKey).subscribeOn(Schedulers.io()).subscribe();
    }


    public String getTemp() {
        // The degree sign is appended only when a temperature is present, so an empty value stays
        // empty.
        if (temp.isEmpty()) {
            return temp;
        } else {
            return temp + "°";
        }
    }

    public String getWeather() {
        return weatherStr;
    }

    public TelephonyManager getTelephone() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }


}
